// A stand-in for the chat server, which is not part of this project and can't be had. It does the
// server's work as ChatClient reads it: each three connections in a row are one client (chat,
// leave, names); every chat string goes to every client; every list of names goes to every client;
// every file sent to a user is saved as received/<user>/<file name> under the working folder.
// Started with: java stubs/ChatServer.java (as root: port 1004 is below 1024)

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

public class ChatServer
{
    static ArrayList<Client> Clients = new ArrayList<>();

    public static void main(String args[]) throws IOException
    {
        ServerSocket Server = new ServerSocket(1004);
        System.out.println("Chat server stand-in on port 1004");
        while(true)
        {
            Client NewClient = new Client(Server.accept(), Server.accept(), Server.accept());
            Join(NewClient);
            new Thread(NewClient::ReadChat).start();
            new Thread(NewClient::ReadLeave).start();
            new Thread(NewClient::ReadNames).start();
        }
    }

    static synchronized void Join(Client NewClient)
    {
        Clients.add(NewClient);
    }

    //Every chat string goes to every client, the sender included//
    static synchronized void SendChat(String Message)
    {
        System.out.println(Message);
        for(Client Each : Clients)
        {
            try
            {
                Each.ChatOut.writeUTF(Message);
                Each.ChatOut.flush();
            }
            catch(IOException e)
            {
            }
        }
    }

    //The whole list of names goes to every named client, each time through a new ObjectOutputStream//
    static synchronized void SendNames()
    {
        ArrayList<String> Names = new ArrayList<>();
        for(Client Each : Clients)
        {
            if(Each.Name != null)
            {
                Names.add(Each.Name);
            }
        }
        System.out.println("Utenti: " + Names);
        for(Client Each : Clients)
        {
            try
            {
                if(Each.Name != null)
                {
                    ObjectOutputStream ObjOutput = new ObjectOutputStream(Each.NamesOut);
                    ObjOutput.writeObject(Names);
                    ObjOutput.flush();
                }
            }
            catch(IOException e)
            {
            }
        }
    }

    //Drops a client and its connections, then sends the new list to the others//
    static synchronized void Leave(Client Leaving) throws IOException
    {
        Clients.remove(Leaving);
        Leaving.Chat.close();
        Leaving.Leave.close();
        Leaving.Names.close();
        SendNames();
    }

    static class Client
    {
        Socket Chat, Leave, Names;
        DataOutputStream ChatOut, NamesOut;
        String Name;

        Client(Socket I_Chat, Socket I_Leave, Socket I_Names) throws IOException
        {
            Chat     = I_Chat;
            Leave    = I_Leave;
            Names    = I_Names;
            ChatOut  = new DataOutputStream(Chat.getOutputStream());
            NamesOut = new DataOutputStream(Names.getOutputStream());
        }

        void ReadChat()
        {
            try
            {
                DataInputStream ChatIn = new DataInputStream(Chat.getInputStream());
                while(true)
                {
                    SendChat(ChatIn.readUTF());
                }
            }
            catch(IOException e)
            {
            }
        }

        void ReadLeave()
        {
            try
            {
                String LeaveName = new DataInputStream(Leave.getInputStream()).readUTF();
                System.out.println(LeaveName + " left");
                Leave(this);
            }
            catch(IOException e)
            {
            }
        }

        void ReadNames()
        {
            try
            {
                DataInputStream NamesIn = new DataInputStream(Names.getInputStream());
                Name = NamesIn.readUTF();
                SendNames();
                //After the name: files, each as the user, the file's name, its length and its bytes//
                while(true)
                {
                    String User = NamesIn.readUTF();
                    String FileName = NamesIn.readUTF();
                    byte[] FileBytes = new byte[(int)NamesIn.readLong()];
                    NamesIn.readFully(FileBytes);
                    Path Saved = Path.of("received", User, FileName);
                    Files.createDirectories(Saved.getParent());
                    Files.write(Saved, FileBytes);
                    System.out.println(Name + " sent " + Saved);
                }
            }
            catch(IOException e)
            {
            }
        }
    }
}

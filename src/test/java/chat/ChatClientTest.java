/*
 * Tests ChatClient end to end by acting as its server on one shared loopback ServerSocket and
 * driving its Swing components directly from the test thread. Each test starts a client, and
 * Accept takes its three connections as the Chat, Leave and Names sockets. The test then reads
 * what the client writes with readUTF, readLong or readFully, or writes strings and serialized
 * name lists back to it. Private components are reached by field name through reflection with Get,
 * and effects that happen on other threads are polled with WaitFor. After each test, Stop lifts
 * any exit refusal, closes the sockets and disposes the window.
 */
package chat;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

//The test plays the chat server on port 1004 and drives the window as a user does//
class ChatClientTest
{
    /**
     * Opened once for all tests and bound only to loopback with a backlog of 50, so a client's
     * connections queue until Accept takes them.
     */
    static ServerSocket Server;
    /**
     * Holds the status given to System.exit while RefuseExit is in force; null means no exit has
     * been tried since the last RefuseExit.
     */
    static Integer ExitStatus;

    ChatClient Client;
    /**
     * These are the server-side ends of the client's connections. JUnit makes a new instance per
     * test, so they are null until Accept runs.
     */
    Socket Chat, Leave, Names;
    DataInputStream ChatIn, LeaveIn, NamesIn;

    @BeforeAll
    static void OpenServer() throws Exception
    {
        Server = new ServerSocket(1004, 50, InetAddress.getLoopbackAddress());
    }

    @AfterAll
    static void CloseServer() throws Exception
    {
        Server.close();
    }

    //The program ends with System.exit: once the window is built, the exit is noted and refused//
    static void RefuseExit()
    {
        // Cleared first so a test can tell an exit made after this call from none at all.
        ExitStatus = null;
        System.setSecurityManager(new SecurityManager()
        {
            // Left empty so that every permission other than exit is granted and the tests and
            // Swing run as before.
            public void checkPermission(java.security.Permission Perm)
            {
            }
            public void checkExit(int Status)
            {
                // Kept before throwing so the test can check it once the SecurityException has
                // reached the caller.
                ExitStatus = Status;
                throw new SecurityException("exit " + Status);
            }
        });
    }

    //Starts a client as main does and takes its three connections in order//
    void Start(String UserName) throws Exception
    {
        // Connections the constructor makes wait in the listen backlog, so accepting them after it
        // returns works.
        Client = new ChatClient(UserName, "127.0.0.1");
        Accept();
    }

    void Accept() throws Exception
    {
        // The order of the accepts decides which socket is treated as chat, leave or names; the
        // reads below rely on the client connecting in that order.
        Chat = Server.accept();
        Leave = Server.accept();
        Names = Server.accept();
        for(Socket Each : List.of(Chat, Leave, Names))
        {
            // A 10 second read timeout turns a message that never comes into a
            // SocketTimeoutException instead of a hung test.
            Each.setSoTimeout(10000);
        }
        ChatIn = new DataInputStream(Chat.getInputStream());
        LeaveIn = new DataInputStream(Leave.getInputStream());
        NamesIn = new DataInputStream(Names.getInputStream());
    }

    @AfterEach
    void Stop() throws Exception
    {
        // Removed before anything else so the next test starts without the exit check.
        System.setSecurityManager(null);
        for(Socket Each : new Socket[] { Chat, Leave, Names })
        {
            if(Each != null)
            {
                Each.close();
            }
        }
        if(Client != null)
        {
            Client.dispose();
        }
    }

    @SuppressWarnings("unchecked")
    <T> T Get(String FieldName) throws Exception
    {
        // getDeclaredField finds only fields declared in ChatClient itself, and setAccessible lets
        // private ones be read.
        Field Component = ChatClient.class.getDeclaredField(FieldName);
        Component.setAccessible(true);
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses
        // the value, not here.
        return (T)Component.get(Client);
    }

    static void WaitFor(BooleanSupplier Condition) throws InterruptedException
    {
        // Polls at most 100 times, 50 ms apart, which is about five seconds, and stops early once
        // the condition holds.
        for(int i = 0; i < 100 && !Condition.getAsBoolean(); i++)
        {
            Thread.sleep(50);
        }
        // Checked once more so a condition met after the last sleep still passes, while one never
        // met fails the test.
        assertTrue(Condition.getAsBoolean());
    }

    void SendNames(String... UserNames) throws Exception
    {
        // A new ObjectOutputStream per list writes a fresh stream header each time, so the client
        // must read each list with a new ObjectInputStream.
        ObjectOutputStream ObjOutput = new ObjectOutputStream(Names.getOutputStream());
        // Copied so that the object sent is an ArrayList rather than the immutable list type that
        // List.of returns.
        ObjOutput.writeObject(new ArrayList<>(List.of(UserNames)));
        ObjOutput.flush();
    }

    @Test
    void StartOpensThreeConnectionsAndAnnouncesTheUser() throws Exception
    {
        // main takes the user name and then the host, the same order the constructor takes them.
        ChatClient.main(new String[] { "ann", "127.0.0.1" });
        Accept();
        // The first chat string is the join announcement, and the first string on names is the
        // bare user name.
        assertEquals("ann si è connesso", ChatIn.readUTF());
        assertEquals("ann", NamesIn.readUTF());
    }

    @Test
    void SendMessageWritesNameTimeAndTextThenClearsTheInput() throws Exception
    {
        Start("ann");
        // The announcement is read off first so the next readUTF gets the sent message.
        ChatIn.readUTF();
        JTextPane MessageTextArea = Get("MessageTextArea");
        MessageTextArea.setText("ciao");
        this.<AbstractButton>Get("SendMessageButton").doClick();
        // The expected form is the name, the hour from 1 to 12, a dot, two-digit minutes, A.M or
        // P.M in brackets, then " > " and the text, for example "ann [3.07: P.M] > ciao".
        assertTrue(ChatIn.readUTF().matches("ann \\[([1-9]|1[0-2])\\.[0-5][0-9]: [AP]\\.M\\] > ciao"));
        assertEquals("", MessageTextArea.getText());
    }

    @Test
    void ReceivedMessagesShowInOrder() throws Exception
    {
        Start("ann");
        DataOutputStream ChatOut = new DataOutputStream(Chat.getOutputStream());
        ChatOut.writeUTF("bob > uno");
        ChatOut.writeUTF("bob > due");
        JTextPane ChatTextArea = Get("ChatTextArea");
        // Each received string is expected to be appended after a newline, so two strings give
        // "\nbob > uno\nbob > due", in the order they were written.
        WaitFor(() -> ChatTextArea.getText().equals("\nbob > uno\nbob > due"));
    }

    //Whether a thread is now in that method//
    static boolean Running(String ClassName, String MethodName)
    {
        // Scans the stack traces of all live threads for a frame of that class and method, so a
        // frame anywhere in a stack counts, not only the top one.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
            .anyMatch(Frame -> Frame.getClassName().equals(ClassName) && Frame.getMethodName().equals(MethodName));
    }

    @Test
    void MessageReaderEndsWhenTheChatConnectionCloses() throws Exception
    {
        Start("ann");
        // Waits for the reader to start before closing, so the second wait shows that it ended
        // rather than that it never began.
        WaitFor(() -> Running("chat.ChatClient$MessageReader", "run"));
        Chat.close();
        WaitFor(() -> !Running("chat.ChatClient$MessageReader", "run"));
    }

    @Test
    void EachListOfNamesReplacesTheUserList() throws Exception
    {
        Start("ann");
        JList UserList = Get("UserList");
        SendNames("ann", "bob");
        // Both the size and the second name are polled, since the model is replaced on another
        // thread.
        WaitFor(() -> UserList.getModel().getSize() == 2 && "bob".equals(UserList.getModel().getElementAt(1)));
        SendNames("ann");
        // A shorter list must shrink the model, which shows that each list replaces the last one
        // instead of being appended.
        WaitFor(() -> UserList.getModel().getSize() == 1 && "ann".equals(UserList.getModel().getElementAt(0)));
    }

    @Test
    void LogOutSaysGoodbyeOnChatAndTheNameOnLeaveThenEnds() throws Exception
    {
        Start("ann");
        ChatIn.readUTF();
        RefuseExit();
        // doClick runs the listener on this thread, so the refused exit comes out here as a
        // SecurityException.
        assertThrows(SecurityException.class, () -> this.<AbstractButton>Get("LogOutButton").doClick());
        // The goodbye goes out on chat and the name on leave before the exit, and the status is 1.
        assertEquals("ann si è Disconnesso", ChatIn.readUTF());
        assertEquals("ann", LeaveIn.readUTF());
        assertEquals(1, ExitStatus);
    }

    @Test
    void ClosingTheWindowSendsTheNameOnLeaveThenEnds() throws Exception
    {
        Start("ann");
        RefuseExit();
        // dispatchEvent runs the window's closing handlers on this thread, so the refused exit
        // comes out here.
        assertThrows(SecurityException.class, () -> Client.dispatchEvent(new WindowEvent(Client, WindowEvent.WINDOW_CLOSING)));
        assertEquals("ann", LeaveIn.readUTF());
    }

    @Test
    void SendFileSendsTheChosenFileToTheSelectedUser(@TempDir Path Folder) throws Exception
    {
        Start("ann");
        // The user name the client writes on names at start is read off so that later reads get
        // the file.
        NamesIn.readUTF();
        JList UserList = Get("UserList");
        SendNames("ann", "bob");
        // The list reader sets the model again after the names, which clears the selection: select
        // once it waits for the next list.
        WaitFor(() -> UserList.getModel().getSize() == 2 && Running("java.io.ObjectInputStream", "<init>"));
        UserList.setSelectedIndex(1);
        // A button-3 press at (5,5) flagged as a popup trigger is expected to open the user popup
        // over the selected row.
        UserList.dispatchEvent(new MouseEvent(UserList, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
        assertTrue(this.<JPopupMenu>Get("UserSelectPopupMenu").isVisible());
        this.<AbstractButton>Get("SendFiletoUser").doClick();
        // The menu item copies the selected name into SendUserName.
        assertEquals("bob", this.<JTextField>Get("SendUserName").getText());

        Path SentFile = Folder.resolve("note.bin");
        byte[] SentBytes = { 1, 2, 0, -1, 127 };
        Files.write(SentFile, SentBytes);
        JFileChooser SendFileChooser = Get("SendFileChooser");
        SendFileChooser.setSelectedFile(SentFile.toFile());
        AbstractButton SelectFileButton = Get("SelectFileButton");
        // Clicked later on the event thread because the file dialog blocks its caller until it
        // closes, and this thread must stay free to approve it.
        SwingUtilities.invokeLater(SelectFileButton::doClick);
        WaitFor(SendFileChooser::isShowing);
        // approveSelection on the event thread closes the dialog as pressing its approve button
        // would, which lets the blocked click return.
        SwingUtilities.invokeAndWait(SendFileChooser::approveSelection);
        JTextField FileNameField = Get("FileNameField");
        WaitFor(() -> "note.bin".equals(FileNameField.getText()));

        this.<AbstractButton>Get("SendFileButton").doClick();
        // The format on names is the target user and the file name as UTF strings, then the length
        // as a long, then the raw bytes.
        assertEquals("bob", NamesIn.readUTF());
        assertEquals("note.bin", NamesIn.readUTF());
        assertEquals(SentBytes.length, NamesIn.readLong());
        byte[] Received = new byte[SentBytes.length];
        NamesIn.readFully(Received);
        assertArrayEquals(SentBytes, Received);
        // available counts only bytes that have already arrived, so this checks that nothing extra
        // came right after the file.
        assertEquals(0, NamesIn.available());
    }

    @Test
    void SendFileWithNoFileChosenSendsNothing() throws Exception
    {
        Start("ann");
        ChatIn.readUTF();
        NamesIn.readUTF();
        // With no file chosen the click must write nothing; the chat message that follows serves
        // as a marker.
        this.<AbstractButton>Get("SendFileButton").doClick();
        this.<AbstractButton>Get("SendMessageButton").doClick();
        // Waiting for the marker on chat gives anything written on names time to arrive before
        // available is checked.
        assertTrue(ChatIn.readUTF().startsWith("ann ["));
        assertEquals(0, NamesIn.available());
    }

    @Test
    void FontSizeFollowsTheSliderAndTheChosenFontAppliesToBothPanes() throws Exception
    {
        Start("ann");
        JSlider TextSlider = Get("TextSlider");
        JTextField TextSizeField = Get("TextSizeField");
        // The field starts in step with the slider's initial value.
        assertEquals(TextSizeField.getText(), "" + TextSlider.getValue());
        TextSlider.setValue(20);
        assertEquals("20", TextSizeField.getText());
        // A font chosen after the slider has moved must keep size 20 and change the family in both
        // panes.
        this.<JComboBox>Get("TextComboBox").setSelectedItem("Tahoma");
        for(String Pane : new String[] { "ChatTextArea", "MessageTextArea" })
        {
            Font PaneFont = this.<JTextPane>Get(Pane).getFont();
            assertEquals("Tahoma", PaneFont.getName());
            assertEquals(20, PaneFont.getSize());
        }
    }

    /**
     * A null Radio keeps whichever radio button is already selected.
     */
    void SaveColor(String Radio, Color Chosen, Color MessageColor, Color ChatColor) throws Exception
    {
        if(Radio != null)
        {
            this.<AbstractButton>Get(Radio).doClick();
        }
        this.<JColorChooser>Get("FontColor").setColor(Chosen);
        this.<AbstractButton>Get("SaveColorButton").doClick();
        AssertForegrounds(MessageColor, ChatColor);
    }

    void AssertForegrounds(Color MessageColor, Color ChatColor) throws Exception
    {
        assertEquals(MessageColor, this.<JTextPane>Get("MessageTextArea").getForeground());
        assertEquals(ChatColor, this.<JTextPane>Get("ChatTextArea").getForeground());
    }

    @Test
    void SaveColoursTheChosenPanesResetPutsBlackBackExitHides() throws Exception
    {
        Start("ann");
        JFrame FontFrame = Get("FontFrame");
        this.<AbstractButton>Get("SelectColorButton").doClick();
        assertTrue(FontFrame.isVisible());
        AbstractButton SaveColorButton = Get("SaveColorButton");
        // The save button must end within the content pane's width, so it is not cut off.
        assertTrue(SaveColorButton.getX() + SaveColorButton.getWidth() <= FontFrame.getContentPane().getWidth());
        Color Initial = this.<JTextPane>Get("ChatTextArea").getForeground();
        // With no radio clicked yet, saving changes neither pane, and it hides the frame.
        SaveColor(null, Color.RED, Initial, Initial);
        assertFalse(FontFrame.isVisible());
        // Each radio chooses the panes that Save colours: the message pane, then the chat pane,
        // then both, while the other pane keeps its last colour.
        SaveColor("MessageRadio", Color.RED, Color.RED, Initial);
        SaveColor("ChatRadio", Color.BLUE, Color.RED, Color.BLUE);
        SaveColor("BothRadio", Color.GREEN, Color.GREEN, Color.GREEN);
        this.<AbstractButton>Get("ResetButton").doClick();
        // Reset puts black back both in the chooser and on both panes.
        assertEquals(Color.BLACK, this.<JColorChooser>Get("FontColor").getColor());
        AssertForegrounds(Color.BLACK, Color.BLACK);

        this.<AbstractButton>Get("SelectColorButton").doClick();
        this.<AbstractButton>Get("ExitButton").doClick();
        assertFalse(FontFrame.isVisible());
    }

    @Test
    void ChatMenuCleansTheChatAndSetsItsBackground() throws Exception
    {
        Start("ann");
        new DataOutputStream(Chat.getOutputStream()).writeUTF("bob > uno");
        JTextPane ChatTextArea = Get("ChatTextArea");
        WaitFor(() -> !ChatTextArea.getText().isEmpty());
        ChatTextArea.dispatchEvent(new MouseEvent(ChatTextArea, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
        assertTrue(this.<JPopupMenu>Get("ChatPopupMenu").isVisible());
        this.<AbstractButton>Get("CleanChatButton").doClick();
        assertEquals("", ChatTextArea.getText());

        AbstractButton ChangeChatBack = Get("ChangeChatBack");
        // Clicked later on the event thread because the "Sfondo" dialog blocks its caller until it
        // closes.
        SwingUtilities.invokeLater(ChangeChatBack::doClick);
        // The newest window is taken to be the dialog just opened.
        WaitFor(() -> Window.getWindows()[Window.getWindows().length - 1].isShowing());
        JDialog Dialog = (JDialog)Window.getWindows()[Window.getWindows().length - 1];
        assertEquals("Sfondo", Dialog.getTitle());
        // The chooser is taken from the CENTER of the dialog's BorderLayout, and the default
        // button is pressed as a user would press OK.
        SwingUtilities.invokeAndWait(() ->
        {
            ((JColorChooser)((BorderLayout)Dialog.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER)).setColor(Color.PINK);
            Dialog.getRootPane().getDefaultButton().doClick();
        });
        // The background changes on the event thread once the dialog closes, so it is polled.
        WaitFor(() -> Color.PINK.equals(ChatTextArea.getBackground()));
    }

    @Test
    void EmoticonsGoInTheInputPaneAndTheirNamesAreSent() throws Exception
    {
        Start("ann");
        ChatIn.readUTF();
        this.<AbstractButton>Get("EmoticonsButton").doClick();
        assertTrue(this.<JFrame>Get("EmoticonsFrame").isVisible());
        for(String Emoticon : new String[] { "Biggrin", "Sad" })
        {
            JLabel Label = Get(Emoticon);
            // A single left click at (1,1) that is not a popup trigger.
            Label.dispatchEvent(new MouseEvent(Label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        }
        StyledDocument Document = (StyledDocument)this.<JTextPane>Get("MessageTextArea").getDocument();
        // Each emoticon is expected as an icon whose description is a space followed by its name,
        // at offsets 0 and 7 of the input pane.
        assertEquals(" Biggrin", ((ImageIcon)StyleConstants.getIcon(Document.getCharacterElement(0).getAttributes())).getDescription());
        assertEquals(" Sad", ((ImageIcon)StyleConstants.getIcon(Document.getCharacterElement(7).getAttributes())).getDescription());
        this.<AbstractButton>Get("SendMessageButton").doClick();
        // The text sent holds the names without the spaces, joined as "BiggrinSad".
        assertTrue(ChatIn.readUTF().endsWith("] > BiggrinSad"));
    }
}

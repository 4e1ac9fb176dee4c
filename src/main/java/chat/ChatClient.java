/*
 * Runs a Swing chat client that connects three times to one host on port 1004. It shows the chat,
 * the connected users and a pane for writing, and it sends files to a chosen user. The constructor
 * builds the windows, opens the sockets, announces the user and starts two background threads.
 * UserListReader sends the name and then replaces the shared list model with each user list that
 * arrives. MessageReader appends each received line to the chat pane, and both threads hand their
 * changes to the event thread. Handlers on the event thread write chat lines, file transfers and
 * the leaving name; font, colour and background settings change only this window.
 */
package chat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * The frame is the whole client: its fields hold the connection streams, the user's name, the
 * shared list model, the last saved colour and the file chosen for sending. Its listeners are
 * invoked on the Swing event thread.
 */
public class ChatClient extends javax.swing.JFrame 
{   
    //Connections
    Socket Socket, Socket1, Socket2;
    /**
     * Three connections to the same host and port 1004, opened in this order. DataIn/DataOut carry
     * chat text, DlOut only carries the user name on leaving, DataOut1 carries the user name and
     * then the files sent to users, and DataIn1 carries the incoming user lists.
     */
    DataInputStream DataIn, DataIn1;
    DataOutputStream DataOut, DataOut1, DlOut;
    
    /**
     * Set once in the constructor, then prefixed to each chat line, sent as the leaving name on
     * DlOut and passed to UserListReader.
     */
    String Name;
    DefaultListModel MainModel;
    
    /**
     * Holds the colour last saved from the chooser by SaveColorButtonActionPerformed.
     */
    Color FontColorGet;
    /**
     * One calendar reused by setTime, which resets it to the current instant on each call.
     */
    GregorianCalendar Calendars = new GregorianCalendar();

    /**
     * File picked in the send-file window; set by SelectFileButtonActionPerformed and read by
     * FileClient, so a send uses the last file picked.
     */
    File SelectedSendFile;
    
    Style ChatStyle;

    /**
     * Builds the Swing components first, because positioning and both reader threads use them, and
     * only then connects and starts the threads. A failed connection leaves as an IOException
     * after the window is already shown.
     */
    public ChatClient(String UserName, String IPAddress) throws IOException 
    { 
        initComponents();
        
        // Runs after initComponents has called pack, so centring uses the frame's final size; null
        // centres it on the screen.
        setLocationRelativeTo(null);
        SendFileFrame.setLocationRelativeTo(this);
        // The colour chooser is wider than the frame's minimum size: packing keeps its buttons in view.
        FontFrame.pack();
        FontFrame.setLocationRelativeTo(this);
        // The emoticon window is placed relative to the button that opens it.
        EmoticonsFrame.setLocationRelativeTo(EmoticonsButton);
        
        this.setVisible(true);
        
        Name = UserName;
        MainModel   = new DefaultListModel();
        
        //Connections
        Socket = new Socket(IPAddress, 1004);
        // Three separate connections; each one's role follows only from which streams are taken
        // from it below.
        Socket1 = new Socket(IPAddress, 1004);
        Socket2 = new Socket(IPAddress, 1004);
        
        DataIn      = new DataInputStream(Socket.getInputStream());
        DataOut     = new DataOutputStream(Socket.getOutputStream());
        // The join notice goes out on the chat stream before the other streams are wrapped, so it
        // is the first line this client sends.
        DataOut.writeUTF(UserName + " si è connesso");
        
        DlOut       = new DataOutputStream(Socket1.getOutputStream());
        DataOut1    = new DataOutputStream(Socket2.getOutputStream());
        // Socket2 is used both ways: UserListReader writes the name on DataOut1, then reads user
        // lists from DataIn1.
        DataIn1     = new DataInputStream(Socket2.getInputStream());
        
        
        // MainModel is created above and shared with UserListReader. The list thread fills this
        // same instance, which is then set on UserList.
        UserListReader m1  = new UserListReader(DataOut1, MainModel, UserName, DataIn1);
        
        // Grouping makes the three colour targets exclusive; none is selected at start, so saving
        // a colour before picking a target changes no pane.
        ColorSelectGroup.add(MessageRadio);
        ColorSelectGroup.add(ChatRadio);
        ColorSelectGroup.add(BothRadio);
        
        //Thread Starts
        Thread t1 = new Thread(m1);
        // The list thread starts before the message thread; neither is joined, and each runs until
        // a read on its stream fails.
        t1.start();

        // ChatTextArea is passed in as the message pane, so MessageReader writes to the same
        // component that its caret line scrolls.
        MessageReader m = new MessageReader(DataIn, ChatTextArea);
        Thread t = new Thread(m);
        t.start();
    }
    
    
    
    //------------------------------------------------------------------------------------------------------------------------------------------//
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the three side windows (colour, send file, emoticons) and the main frame, wires
        // each control to its handler, and packs the main frame at the end.
        FontFrame = new JFrame();
        SaveColorButton = new JButton();
        ResetButton = new JButton();
        FontColor = new JColorChooser();
        ExitButton = new JButton();
        MessageRadio = new JRadioButton();
        ChatRadio = new JRadioButton();
        BothRadio = new JRadioButton();
        ColorSelectGroup = new ButtonGroup();
        ChatPopupMenu = new JPopupMenu();
        CleanChatButton = new JMenuItem();
        ChangeChatBack = new JMenuItem();
        UserSelectPopupMenu = new JPopupMenu();
        SendFiletoUser = new JMenuItem();
        SendFileFrame = new JFrame();
        LoadImage = new JLabel();
        FileNameField = new JTextField();
        SelectFileButton = new JButton();
        SendFileButton = new JButton();
        CommentImage = new JLabel();
        SendUserName = new JTextField();
        SendFileChooser = new JFileChooser();
        EmoticonsFrame = new JFrame();
        Biggrin = new JLabel();
        Confused = new JLabel();
        Cool = new JLabel();
        Cry = new JLabel();
        Exclaim = new JLabel();
        Idea = new JLabel();
        Lol = new JLabel();
        Mad = new JLabel();
        MrGreen = new JLabel();
        Neutral = new JLabel();
        Question = new JLabel();
        Razz = new JLabel();
        RedFace = new JLabel();
        RollEyes = new JLabel();
        Wink = new JLabel();
        Twisted = new JLabel();
        Smile = new JLabel();
        Sad = new JLabel();
        UserScrollPane = new JScrollPane();
        UserList = new JList<>();
        SendMessageButton = new JButton();
        LogOutButton = new JButton();
        TextComboBox = new JComboBox<>();
        TextSizeField = new JTextField();
        TextSlider = new JSlider();
        SelectColorButton = new JButton();
        EmoticonsButton = new JButton();
        ChatScrtollPane = new JScrollPane();
        ChatTextArea = new JTextPane();
        TextAreaScrollPane = new JScrollPane();
        MessageTextArea = new JTextPane();

        // The colour window keeps at least 600 by 400 and cannot be resized, so the chooser and
        // the column of buttons beside it keep their places.
        FontFrame.setMinimumSize(new Dimension(600, 400));
        FontFrame.setResizable(false);

        SaveColorButton.setText("Salva");
        SaveColorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SaveColorButtonActionPerformed(evt);
            }
        });

        ResetButton.setText("Resetta");
        ResetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ResetButtonActionPerformed(evt);
            }
        });

        ExitButton.setText("Esci");
        ExitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ExitButtonActionPerformed(evt);
            }
        });

        // Targets for a saved colour: the message pane, the chat pane or both.
        MessageRadio.setText("Messaggio");

        ChatRadio.setText("Chat");

        BothRadio.setText("Entrambi");

        GroupLayout FontFrameLayout = new GroupLayout(FontFrame.getContentPane());
        FontFrame.getContentPane().setLayout(FontFrameLayout);
        FontFrameLayout.setHorizontalGroup(
            FontFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(FontFrameLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(FontColor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(FontFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(SaveColorButton, GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE)
                    .addComponent(ResetButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE)
                    .addComponent(ExitButton, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE)
                    .addComponent(MessageRadio, GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE)
                    .addComponent(ChatRadio, GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE)
                    .addComponent(BothRadio, GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE))
                .addContainerGap())
        );
        FontFrameLayout.setVerticalGroup(
            FontFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(FontFrameLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(FontFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(FontFrameLayout.createSequentialGroup()
                        .addComponent(SaveColorButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(ResetButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(ExitButton)
                        .addGap(28, 28, 28)
                        .addComponent(MessageRadio)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(ChatRadio)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(BothRadio))
                    .addComponent(FontColor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The chat pane's right-click menu offers two actions: clear the chat or pick its
        // background.
        CleanChatButton.setText("Pulisci");
        CleanChatButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CleanChatButtonActionPerformed(evt);
            }
        });
        ChatPopupMenu.add(CleanChatButton);

        ChangeChatBack.setText("Sfondo");
        ChangeChatBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ChangeChatBackActionPerformed(evt);
            }
        });
        ChatPopupMenu.add(ChangeChatBack);

        // The user list's right-click menu has one action, which opens the send-file window for
        // the selected user.
        SendFiletoUser.setText("Invia File");
        SendFiletoUser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SendFiletoUserActionPerformed(evt);
            }
        });
        UserSelectPopupMenu.add(SendFiletoUser);

        SendFileFrame.setTitle("Invio File");
        SendFileFrame.setMinimumSize(new Dimension(450, 180));

        // Icons load from the classpath under /chat/resources, so these images must be packaged
        // with the classes.
        LoadImage.setIcon(new ImageIcon(getClass().getResource("/chat/resources/Load.png")));

        // Read-only: it only shows the chosen file's name, set by the file chooser handler.
        FileNameField.setEditable(false);

        SelectFileButton.setText("Seleziona File");
        SelectFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SelectFileButtonActionPerformed(evt);
            }
        });

        SendFileButton.setText("Invia");
        SendFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SendFileButtonActionPerformed(evt);
            }
        });

        CommentImage.setIcon(new ImageIcon(getClass().getResource("/chat/resources/Comment.png")));

        // Read-only: filled from the list selection when the window opens, and sent as the
        // recipient by FileClient.
        SendUserName.setEditable(false);

        GroupLayout SendFileFrameLayout = new GroupLayout(SendFileFrame.getContentPane());
        SendFileFrame.getContentPane().setLayout(SendFileFrameLayout);
        SendFileFrameLayout.setHorizontalGroup(
            SendFileFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(SendFileFrameLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(SendFileFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(SendFileFrameLayout.createSequentialGroup()
                        .addComponent(LoadImage)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(FileNameField, GroupLayout.DEFAULT_SIZE, 421, Short.MAX_VALUE))
                    .addGroup(SendFileFrameLayout.createSequentialGroup()
                        .addComponent(CommentImage)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(SendFileFrameLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(SendUserName, GroupLayout.DEFAULT_SIZE, 421, Short.MAX_VALUE)
                            .addGroup(SendFileFrameLayout.createSequentialGroup()
                                .addComponent(SelectFileButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(SendFileButton)))))
                .addContainerGap())
        );
        SendFileFrameLayout.setVerticalGroup(
            SendFileFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(SendFileFrameLayout.createSequentialGroup()
                .addGroup(SendFileFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(SendFileFrameLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(LoadImage))
                    .addGroup(SendFileFrameLayout.createSequentialGroup()
                        .addGap(26, 26, 26)
                        .addComponent(FileNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGroup(SendFileFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(SendFileFrameLayout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(CommentImage))
                    .addGroup(SendFileFrameLayout.createSequentialGroup()
                        .addGap(16, 16, 16)
                        .addComponent(SendUserName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(SendFileFrameLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(SendFileButton)
                            .addComponent(SelectFileButton))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        EmoticonsFrame.setTitle("Emoticons");
        EmoticonsFrame.setMinimumSize(new Dimension(180, 150));
        EmoticonsFrame.setResizable(false);

        Biggrin.setIcon(new ImageIcon(getClass().getResource("/chat/resources/emoticons/Biggrin.png")));
        Biggrin.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                BiggrinMouseClicked(evt);
            }
        });

        // Only Biggrin has its own handler; each other icon passes its name to
        // EmoticonMouseClicked, and that name must match its image file under
        // /chat/resources/emoticons.
        Confused.setIcon(new ImageIcon(getClass().getResource("/chat/resources/emoticons/Confused.png")));
        Confused.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                EmoticonMouseClicked("Confused");
            }
        });

        Cool.setIcon(new ImageIcon(getClass().getResource("/chat/resources/emoticons/Cool.png")));
        Cool.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                EmoticonMouseClicked("Cool");
            }
        });

        Cry.setIcon(new ImageIcon(getClass().getResource("/chat/resources/emoticons/Cry.png")));
        Cry.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                EmoticonMouseClicked("Cry");
            }
        });

        Exclaim.setIcon(new ImageIcon(getClass().getResource("/chat/resources/emoticons/Exclaim.png")));
        Exclaim.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                EmoticonMouseClicked("Exclaim");
            }
        });

        Idea.setIcon(new ImageIcon(getClass().getResource("/chat/resources/emoticons/Idea.png")));
        Idea.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                EmoticonMouseClicked("Idea");
            }
        });

        Lol.setIcon(new ImageIcon(getClass().getResource("/chat/resources/emoticons/Lol.png")));
        Lol.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                EmoticonMouseClicked("Lol");
            }
        });

        Mad.setIcon(new ImageIcon(getClass().getResource("/chat/resources/emoticons/Mad.png")));
        Mad.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                EmoticonMouseClicked("Mad");
            }
        });

        MrGreen.setIcon(new ImageIcon(getClass().getResource("/chat/resources/emoticons/MrGreen.png")));
        MrGreen.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                EmoticonMouseClicked("MrGreen");
            }
        });

        Neutral.setIcon(new ImageIcon(getClass().getResource("/chat/resources/emoticons/Neutral.png")));
        Neutral.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                EmoticonMouseClicked("Neutral");
            }
        });

        Question.setIcon(new ImageIcon(getClass().getResource("/chat/resources/emoticons/Question.png")));
        Question.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                EmoticonMouseClicked("Question");
            }
        });

        Razz.setIcon(new ImageIcon(getClass().getResource("/chat/resources/emoticons/Razz.png")));
        Razz.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                EmoticonMouseClicked("Razz");
            }
        });

        RedFace.setIcon(new ImageIcon(getClass().getResource("/chat/resources/emoticons/RedFace.png")));
        RedFace.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                EmoticonMouseClicked("RedFace");
            }
        });

        RollEyes.setIcon(new ImageIcon(getClass().getResource("/chat/resources/emoticons/RollEyes.png")));
        RollEyes.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                EmoticonMouseClicked("RollEyes");
            }
        });

        Wink.setIcon(new ImageIcon(getClass().getResource("/chat/resources/emoticons/Wink.png")));
        Wink.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                EmoticonMouseClicked("Wink");
            }
        });

        Twisted.setIcon(new ImageIcon(getClass().getResource("/chat/resources/emoticons/Twisted.png")));
        Twisted.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                EmoticonMouseClicked("Twisted");
            }
        });

        Smile.setIcon(new ImageIcon(getClass().getResource("/chat/resources/emoticons/Smile.png")));
        Smile.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                EmoticonMouseClicked("Smile");
            }
        });

        Sad.setIcon(new ImageIcon(getClass().getResource("/chat/resources/emoticons/Sad.png")));
        Sad.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                EmoticonMouseClicked("Sad");
            }
        });

        // Lays the 18 icons in three rows of seven, seven and four: Biggrin to Lol, Mad to
        // RollEyes, then Sad to Wink.
        GroupLayout EmoticonsFrameLayout = new GroupLayout(EmoticonsFrame.getContentPane());
        EmoticonsFrame.getContentPane().setLayout(EmoticonsFrameLayout);
        EmoticonsFrameLayout.setHorizontalGroup(
            EmoticonsFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(EmoticonsFrameLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(EmoticonsFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(EmoticonsFrameLayout.createSequentialGroup()
                        .addComponent(Mad)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(MrGreen)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(Neutral)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(Question)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(Razz)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(RedFace)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(RollEyes))
                    .addGroup(EmoticonsFrameLayout.createSequentialGroup()
                        .addComponent(Biggrin)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(Confused)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(Cool)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(Cry)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(Exclaim)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(Idea)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(Lol))
                    .addGroup(EmoticonsFrameLayout.createSequentialGroup()
                        .addComponent(Sad)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(Smile)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(Twisted)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(Wink)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        EmoticonsFrameLayout.setVerticalGroup(
            EmoticonsFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(EmoticonsFrameLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(EmoticonsFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(Lol)
                    .addComponent(Idea)
                    .addComponent(Exclaim)
                    .addComponent(Cry)
                    .addComponent(Cool)
                    .addComponent(Confused)
                    .addComponent(Biggrin))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(EmoticonsFrameLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(Mad)
                    .addComponent(MrGreen)
                    .addComponent(Neutral)
                    .addComponent(Question)
                    .addComponent(Razz)
                    .addComponent(RedFace)
                    .addComponent(RollEyes))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(EmoticonsFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(Sad)
                    .addComponent(Smile)
                    .addComponent(Twisted)
                    .addComponent(Wink))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // JFrame runs the window listeners before applying EXIT_ON_CLOSE, so formWindowClosing
        // sends the leaving name first; if it throws and returns, this close operation still ends
        // the program.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("Chat Client");
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Single selection, so getSelectedValue gives at most one user, the one a file is sent to.
        UserList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        UserList.setToolTipText("Utenti Connessi");
        // Both press and release are passed on, because isPopupTrigger is true on press on some
        // platforms and on release on others; the chat pane's listener below does the same.
        UserList.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                UserListMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                UserListMouseReleased(evt);
            }
        });
        UserScrollPane.setViewportView(UserList);

        SendMessageButton.setIcon(new ImageIcon(getClass().getResource("/chat/resources/Comment.png")));
        SendMessageButton.setToolTipText("Invia Messaggio");
        SendMessageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SendMessageButtonActionPerformed(evt);
            }
        });

        LogOutButton.setIcon(new ImageIcon(getClass().getResource("/chat/resources/Exit.png")));
        LogOutButton.setToolTipText("Log Out");
        LogOutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LogOutButtonActionPerformed(evt);
            }
        });

        // Fonts offered; choosing one applies it, at the size shown in TextSizeField, to both
        // panes.
        TextComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Times New Roman", "Tahoma", "MonoSpaced", "Garamond", "Courier New" }));
        TextComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TextComboBoxActionPerformed(evt);
            }
        });

        // Not editable and set only from the slider, so TextComboBoxActionPerformed can parse it
        // as an integer.
        TextSizeField.setEditable(false);
        TextSizeField.setText("12");

        // Sizes run from 10 to 30 and start at 12, matching the text field's initial "12".
        TextSlider.setMaximum(30);
        TextSlider.setMinimum(10);
        TextSlider.setToolTipText("Dimensione Font");
        TextSlider.setValue(12);
        TextSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                TextSliderStateChanged(evt);
            }
        });

        SelectColorButton.setText("Colore");
        SelectColorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SelectColorButtonActionPerformed(evt);
            }
        });

        EmoticonsButton.setText("Emoticons");
        EmoticonsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                EmoticonsButtonActionPerformed(evt);
            }
        });

        // Read-only: the chat pane is filled by MessageReader, not typed into.
        ChatTextArea.setEditable(false);
        ChatTextArea.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                ChatTextAreaMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                ChatTextAreaMouseReleased(evt);
            }
        });
        ChatScrtollPane.setViewportView(ChatTextArea);

        TextAreaScrollPane.setViewportView(MessageTextArea);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(TextAreaScrollPane, GroupLayout.DEFAULT_SIZE, 536, Short.MAX_VALUE)
                    .addComponent(ChatScrtollPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 536, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(TextComboBox, GroupLayout.PREFERRED_SIZE, 123, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(TextSizeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(TextSlider, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(SelectColorButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(EmoticonsButton)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(SendMessageButton, GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
                    .addComponent(UserScrollPane, GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
                    .addComponent(LogOutButton, GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(ChatScrtollPane, GroupLayout.DEFAULT_SIZE, 261, Short.MAX_VALUE)
                    .addComponent(UserScrollPane, GroupLayout.DEFAULT_SIZE, 261, Short.MAX_VALUE))
                .addGap(9, 9, 9)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(SelectColorButton)
                                .addComponent(EmoticonsButton))
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(TextComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(TextSizeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(TextSlider, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                        .addGap(8, 8, 8)))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(SendMessageButton, GroupLayout.DEFAULT_SIZE, 61, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(LogOutButton, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE))
                    .addComponent(TextAreaScrollPane, GroupLayout.DEFAULT_SIZE, 131, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Only the main frame is packed here; the colour window is packed in the constructor and
        // the other two rely on their minimum sizes.
        pack();
    }// </editor-fold>//GEN-END:initComponents
    //End of Initialization//
    
    
    //------------------------------------------------------------------------------------------------------------------------------------------//
    //Window Closing: User Name Sent to Server//
    private void formWindowClosing(WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {//GEN-HEADEREND:event_formWindowClosing
        // Sends only the name on DlOut, without the chat-stream leave notice that
        // LogOutButtonActionPerformed sends, then pauses one second and exits with status 1; an
        // exception is swallowed and EXIT_ON_CLOSE then ends the program.
        try
        { 
            DlOut.writeUTF(Name);
            DlOut.flush();
            
            Thread.sleep(1000);
            System.exit(1);
        }
        catch(Exception oe)
        {
            
        }
    }//GEN-LAST:event_formWindowClosing

    //SendMessageButtonActionPerformed Method//
    private void SendMessageButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_SendMessageButtonActionPerformed
    {//GEN-HEADEREND:event_SendMessageButtonActionPerformed
        String Message = "";
        String TimeOut = setTime();
        
        // Emoticons are stored as their names with an icon attribute, so the sent text carries for
        // example "Smile" where the icon was shown; an empty pane still sends a line with an empty
        // body.
        Message = MessageTextArea.getText();
        // The pane is cleared before the write, whether or not the write succeeds.
        MessageTextArea.setText("");
        
        // With name "user" at 15:05 and text "ciao", this gives "user [3.05: P.M] > ciao".
        Message  = Name + " [" + TimeOut + "]" + " > " + Message;
        
        try
        { 
            // Nothing is added to the chat pane here; the pane changes only from lines
            // MessageReader receives.
            DataOut.writeUTF(Message);
            DataOut.flush();
        }
        catch(Exception ae)
        {
            System.out.println(ae);
        }
    }//GEN-LAST:event_SendMessageButtonActionPerformed

    
    //------------------------------------------------------------------------------------------------------------------------------------------//
    //LogOutButtonActionPerformed Method//
    private void LogOutButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_LogOutButtonActionPerformed
    {//GEN-HEADEREND:event_LogOutButtonActionPerformed
        // Sends the leave notice on the chat stream first, then the name on DlOut, then waits one
        // second and exits with status 1. If either write throws, the program exits at once.
        try
        {   
            DataOut.writeUTF(Name + " si è Disconnesso");
            DlOut.writeUTF(Name);
            DlOut.flush();
            
            Thread.sleep(1000);
            System.exit(1);
        }
        catch(Exception oe)
        {
            System.exit(1);
        }
    }//GEN-LAST:event_LogOutButtonActionPerformed

    
    //------------------------------------------------------------------------------------------------------------------------------------------//
    //TextSliderStateChanged Method//
    private void TextSliderStateChanged(ChangeEvent evt)//GEN-FIRST:event_TextSliderStateChanged
    {//GEN-HEADEREND:event_TextSliderStateChanged
        // Only updates the displayed number; the new size takes effect the next time a font is
        // chosen in TextComboBox.
        int IntValue = TextSlider.getValue();
        String StrText = Integer.toString(IntValue);
        TextSizeField.setText(StrText);
    }//GEN-LAST:event_TextSliderStateChanged

    //TextComboBoxActionPerformed Method//
    private void TextComboBoxActionPerformed(ActionEvent evt)//GEN-FIRST:event_TextComboBoxActionPerformed
    {//GEN-HEADEREND:event_TextComboBoxActionPerformed
        // Example: slider at 18 and "Tahoma" chosen gives a plain 18-point Tahoma on both panes.
        int Size = Integer.parseInt(TextSizeField.getText());
        // The combo box is not editable, so the item is one of the five names in its model.
        String SelectedFont = (String)TextComboBox.getSelectedItem();
        
        // A font name not installed on the system gives the logical Dialog font instead.
        Font ThisFont = new Font(SelectedFont, Font.PLAIN, Size);
        
        ChatTextArea.setFont(ThisFont);
        MessageTextArea.setFont(ThisFont);
    }//GEN-LAST:event_TextComboBoxActionPerformed
    
    
    //------------------------------------------------------------------------------------------------------------------------------------------//
    //SelectColorButtonActionPerformed Method//
    private void SelectColorButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_SelectColorButtonActionPerformed
    {//GEN-HEADEREND:event_SelectColorButtonActionPerformed
        FontFrame.setVisible(true);
    }//GEN-LAST:event_SelectColorButtonActionPerformed

    //SaveColorButtonActionPerformed Method//
    private void SaveColorButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_SaveColorButtonActionPerformed
    {//GEN-HEADEREND:event_SaveColorButtonActionPerformed
        // getColor returns the chooser's current colour, even if the user never changed it.
        FontColorGet = FontColor.getColor();
        
        // The radio buttons are checked in order; with none selected the colour is only stored in
        // FontColorGet, and the window closes either way.
        if(MessageRadio.isSelected())
        {
           MessageTextArea.setForeground(FontColorGet); 
        }
        else if(ChatRadio.isSelected())
        {
            ChatTextArea.setForeground(FontColorGet); 
        }
        else if(BothRadio.isSelected())
        {
            ChatTextArea.setForeground(FontColorGet); 
            MessageTextArea.setForeground(FontColorGet); 
        }
        FontFrame.setVisible(false);
    }//GEN-LAST:event_SaveColorButtonActionPerformed

    //ExitButtonActionPerformed Method//
    private void ExitButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_ExitButtonActionPerformed
    {//GEN-HEADEREND:event_ExitButtonActionPerformed
        // Hides the colour window without saving; the chooser keeps its current colour for the
        // next opening.
        FontFrame.setVisible(false);
    }//GEN-LAST:event_ExitButtonActionPerformed

    //ResetButtonActionPerformed Method//
    private void ResetButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_ResetButtonActionPerformed
    {//GEN-HEADEREND:event_ResetButtonActionPerformed
        // Resets the chooser as well as both panes to black; the window stays open.
        FontColor.setColor(Color.BLACK);
        ChatTextArea.setForeground(Color.BLACK);
        MessageTextArea.setForeground(Color.BLACK);
    }//GEN-LAST:event_ResetButtonActionPerformed

    //CleanChatButtonActionPerformed Method//
    private void CleanChatButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_CleanChatButtonActionPerformed
    {//GEN-HEADEREND:event_CleanChatButtonActionPerformed
        // Clears only the local view; MessageReader keeps appending new lines after it.
        ChatTextArea.setText("");
    }//GEN-LAST:event_CleanChatButtonActionPerformed

    //ChangeChatBackActionPerformed Method//
    private void ChangeChatBackActionPerformed(ActionEvent evt)//GEN-FIRST:event_ChangeChatBackActionPerformed
    {//GEN-HEADEREND:event_ChangeChatBackActionPerformed
        // showDialog returns null when the dialog is cancelled, and then nothing changes.
        Color BackColor = JColorChooser.showDialog(this, "Sfondo", ChatTextArea.getBackground());
        if(BackColor != null)
        {
            ChatTextArea.setBackground(BackColor);
        }
    }//GEN-LAST:event_ChangeChatBackActionPerformed

    
    
    //------------------------------------------------------------------------------------------------------------------------------------------//
    //UserListMousePressed Method//
    private void UserListMousePressed(MouseEvent evt)//GEN-FIRST:event_UserListMousePressed
    {//GEN-HEADEREND:event_UserListMousePressed
        // The popup check comes first; the selected value is then only printed to standard output.
        ShowFileMenu(evt);
        String SelectedUser = (String)UserList.getSelectedValue();
        System.out.println(SelectedUser);
    }//GEN-LAST:event_UserListMousePressed

    //UserListMouseReleased Method//
    private void UserListMouseReleased(MouseEvent evt)//GEN-FIRST:event_UserListMouseReleased
    {//GEN-HEADEREND:event_UserListMouseReleased
        ShowFileMenu(evt);
    }//GEN-LAST:event_UserListMouseReleased

    
    //------------------------------------------------------------------------------------------------------------------------------------------//
    //SelectFileButtonActionPerformed Method//
    private void SelectFileButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_SelectFileButtonActionPerformed
    {//GEN-HEADEREND:event_SelectFileButtonActionPerformed
        // The dialog's return value is not examined; afterwards SelectedSendFile holds whatever
        // file the chooser has selected, and its name as the chooser presents it fills the
        // read-only field.
        SendFileChooser.showDialog(SendFileFrame, "Seleziona File");
        SelectedSendFile = SendFileChooser.getSelectedFile();
        FileNameField.setText(SendFileChooser.getName(SelectedSendFile));
    }//GEN-LAST:event_SelectFileButtonActionPerformed

    //SendFiletoUserActionPerformed Method//
    private void SendFiletoUserActionPerformed(ActionEvent evt)//GEN-FIRST:event_SendFiletoUserActionPerformed
    {//GEN-HEADEREND:event_SendFiletoUserActionPerformed
        // With no user selected the field shows "null", since string concatenation renders a null
        // value that way, and FileClient would send that text as the recipient.
        SendFileFrame.setVisible(true);
        SendUserName.setText("" + UserList.getSelectedValue());
    }//GEN-LAST:event_SendFiletoUserActionPerformed

    //SendFileButtonActionPerformed Method//
    private void SendFileButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_SendFileButtonActionPerformed
    {//GEN-HEADEREND:event_SendFileButtonActionPerformed
        // FileClient runs on the event thread and returns once its writes finish or fail; the
        // window is hidden afterwards in either case.
        FileClient();
        SendFileFrame.setVisible(false);
    }//GEN-LAST:event_SendFileButtonActionPerformed
    
    
    //------------------------------------------------------------------------------------------------------------------------------------------//
    //BiggrinMouseClicked Method//
    private void BiggrinMouseClicked(MouseEvent evt)//GEN-FIRST:event_BiggrinMouseClicked
    {//GEN-HEADEREND:event_BiggrinMouseClicked
        // Does the same steps as EmoticonMouseClicked("Biggrin"): it adds a style carrying the
        // icon to the message pane's document and appends the name in that style, so the pane
        // shows the icon while its text holds "Biggrin".
        StyledDocument Document = (StyledDocument)MessageTextArea.getDocument();
        Style ImageStyle = Document.addStyle("ImageStyle", null);
        
        ImageIcon BiggrinIcon = createImageIcon("/chat/resources/emoticons/Biggrin.png", " Biggrin");
        StyleConstants.setIcon(ImageStyle, BiggrinIcon);
        try 
        {
            Document.insertString(Document.getLength(), "Biggrin", ImageStyle);
        } 
        catch (BadLocationException ex) 
        {
            Logger.getLogger(ChatClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_BiggrinMouseClicked

    //EmoticonMouseClicked Method: the Other Emoticons, as Biggrin, each with its Own Name//
    private void EmoticonMouseClicked(String EmoticonName)
    {
        // Each click registers a new style under the name "ImageStyle" with this emoticon's icon
        // and appends the name at the end of the document, not at the caret. Example: clicking
        // Wink appends "Wink", shown as Wink.png.
        StyledDocument Document = (StyledDocument)MessageTextArea.getDocument();
        Style ImageStyle = Document.addStyle("ImageStyle", null);
        // The description gets a leading space, as in " Wink"; if the image is missing,
        // createImageIcon prints an error and returns null.
        StyleConstants.setIcon(ImageStyle, createImageIcon("/chat/resources/emoticons/" + EmoticonName + ".png", " " + EmoticonName));
        try 
        {
            Document.insertString(Document.getLength(), EmoticonName, ImageStyle);
        } 
        catch (BadLocationException ex) 
        {
            Logger.getLogger(ChatClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    //EmoticonsButtonActionPerformed Method//
    private void EmoticonsButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_EmoticonsButtonActionPerformed
    {//GEN-HEADEREND:event_EmoticonsButtonActionPerformed
        EmoticonsFrame.setVisible(true);
    }//GEN-LAST:event_EmoticonsButtonActionPerformed

    
    //------------------------------------------------------------------------------------------------------------------------------------------//
    //ChatTextAreaMousePressed Method//
    private void ChatTextAreaMousePressed(MouseEvent evt)//GEN-FIRST:event_ChatTextAreaMousePressed
    {//GEN-HEADEREND:event_ChatTextAreaMousePressed
        ShowChatMenu(evt);
    }//GEN-LAST:event_ChatTextAreaMousePressed

    //ChatTextAreaMouseReleased Method//
    private void ChatTextAreaMouseReleased(MouseEvent evt)//GEN-FIRST:event_ChatTextAreaMouseReleased
    {//GEN-HEADEREND:event_ChatTextAreaMouseReleased
        ShowChatMenu(evt);
    }//GEN-LAST:event_ChatTextAreaMouseReleased
    //----------------------------------------------------------------------------------------------------------------------------------------------//
   
    //Inner Class for Clients (Users)//
    class UserListReader implements Runnable
    {   
        DataOutputStream DataOut1;
        DefaultListModel ModelThread;
        DataInputStream DataIn1;
        /**
         * The user's name, written once at the start of run.
         */
        String Name;
        /**
         * Last name read; written only inside the event-thread task.
         */
        String lName;
        
        /**
         * Latest list received; replaced on each read and walked by the event-thread task that
         * follows.
         */
        ArrayList AlName = new ArrayList();
        ObjectInputStream ObjInput;
        
        /**
         * Counts names added over all lists so far; while it is zero the model is not cleared, so
         * the first list goes into the empty model.
         */
        int i=0;

        /**
         * Stores the streams and the shared model; nothing is read or written until run starts on
         * its own thread.
         */
        UserListReader(DataOutputStream D_Out1, DefaultListModel I_MainModel, String I_Name, DataInputStream D_In1)
        {
            DataOut1    = D_Out1;
            ModelThread = I_MainModel;
            Name        = I_Name;
            DataIn1     = D_In1;
        }

        public void run()
        {
            // Any exception, including end of stream or a rejected class, ends the thread
            // silently, and the list then keeps its last contents.
            try
            {
                DataOut1.writeUTF(Name);
                while(true)
                {
                    // A new ObjectInputStream per list reads a fresh stream header, so each list
                    // must arrive as its own serialization stream on DataIn1.
                    ObjInput = new ObjectInputStream(DataIn1);
                    // The filter admits only ArrayList, String and Object and rejects every other
                    // class, so any other object in the stream fails the read and ends this
                    // thread.
                    ObjInput.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                            "java.util.ArrayList;java.lang.String;java.lang.Object;!*"));
                    // readObject blocks until the next list arrives; the cast assumes the
                    // top-level object is an ArrayList.
                    AlName = (ArrayList)ObjInput.readObject();
                    
                    // The model is changed on the event thread, while this thread waits for it.
                    SwingUtilities.invokeAndWait(() ->
                    {
                        // Skipped until a first name has been added, so later lists replace the
                        // shown names. Example: lists [a, b] then [a] leave only a, with i at 3.
                        if(i>0)
                        {
                            ModelThread.clear();
                        }
                    
                        Iterator i1 = AlName.iterator();
                    
                        System.out.println(AlName);
                    
                        while(i1.hasNext())
                        {
                            // Each element must be a String; any other element throws inside the
                            // task, invokeAndWait rethrows it wrapped, and the catch ends the
                            // thread.
                            lName = (String)i1.next();
                            i++;
                            ModelThread.addElement(lName);
                        }
                        // ModelThread and MainModel are the same object, so this shows the model
                        // just filled.
                        UserList.setModel(MainModel);
                    });
                }
            }
            catch(Exception oe)
            {
            }
        }
    }
    //End of Inner Class UserListReader//
    
    
    //------------------------------------------------------------------------------------------------------------------------------------------//
    //Inner Class for Messages
    class MessageReader implements Runnable
    {   
        /**
         * The same stream as the outer DataIn, passed in by the constructor.
         */
        DataInputStream DataIn;
        JTextPane MessageChatArea;

        MessageReader(DataInputStream din, JTextPane ChatArea)
        {
            DataIn = din;
            MessageChatArea = ChatArea;
        }

        public void run()
        {
            String Str1="";
            while(true)
            {
                try
                {
                    // readUTF never returns null. It throws at end of stream, so the inner loop
                    // ends only by exception, and then the reader ends.
                    while((Str1=DataIn.readUTF()) != null)
                    {   
                       // Copied into a new local because the lambda can capture only effectively
                       // final variables, and Str1 changes on each read.
                       String Message = Str1;
                       // The chat pane is changed on the event thread, in the order messages arrive.
                       SwingUtilities.invokeLater(() ->
                       {
                           // Rewrites the whole text with a newline before the new line, so the
                           // pane's first line is blank. Example: text "a" and message "b" become
                           // "a", a line break, then "b".
                           MessageChatArea.setText(MessageChatArea.getText() + "\n" + Message);
                           
                           //Text Will Set To Bottom Automatically//
                           ChatTextArea.setCaretPosition(ChatTextArea.getText().length());
                       });
                    }
                }
                catch (Exception e)
                {
                    // Returning ends the thread, so no later message is shown.
                    return;
                } 
            }
        }
    }
    //End of Inner Class MessageReader//
    
    
    //------------------------------------------------------------------------------------------------------------------------------------------//
    //Method To Show Menu//
    
    //Show Chat Menu//
    private void ShowChatMenu(MouseEvent e)
    {
        // Shows the menu at the mouse point, in the coordinates of the clicked component.
        if(e.isPopupTrigger())
        {
            ChatPopupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    //Show FileSelect Menu//
    private void ShowFileMenu(MouseEvent e)
    {
        if(e.isPopupTrigger())
        {
            // The menu's action reads UserList's selection when chosen, not the row under the
            // mouse.
            UserSelectPopupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------//
    
    //Set Time in A.M or P.M Format//
    private String setTime()
    {
        int H, M;
        String G="";
        
        //Refresh to the current time
        Calendars.setTimeInMillis(System.currentTimeMillis());
        
        // HOUR runs from 0 to 11, so midnight and noon read 0 and become 12 below.
        H = Calendars.get(GregorianCalendar.HOUR);
        M = Calendars.get(GregorianCalendar.MINUTE);
       
        if(H == 0)           
        H = 12;
            
       //Set A.M or P.M
       if(Calendars.get(GregorianCalendar.AM_PM) == GregorianCalendar.AM)
       {
           // AM_PM is AM before noon; noon itself counts as P.M.
           G = "A.M";
       }
       else
       {
           G = "P.M";
       }
        
       // Example: 9:05 in the evening gives H 9, M 5 and "9.05: P.M"; minutes are padded to two
       // digits and hours are not.
       String Time = "" + H + "." + String.format("%02d", M) + ":" + " " + G;
        
       return Time;  
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------//
    //Send the Selected File to the User through the Server//
    private void FileClient()
    {
        try
        {
            // The file is read before anything is written, so with no file chosen nothing is sent.
            byte[] FileBytes = Files.readAllBytes(SelectedSendFile.toPath());
            // Writes recipient, file name, length and bytes, in that order, on the third
            // connection; writeUTF prefixes each string with a two-byte length. Example: a
            // 2048-byte a.txt sent to bob gives "bob", "a.txt", the long 2048 and then 2048 bytes.
            DataOut1.writeUTF(SendUserName.getText());
            DataOut1.writeUTF(SelectedSendFile.getName());
            DataOut1.writeLong(FileBytes.length);
            DataOut1.write(FileBytes);
            DataOut1.flush();
        }
        catch(Exception ae)
        {
            // Any error, including having no file chosen, is only printed, and the caller still
            // hides the send window.
            System.out.println(ae);
        }
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------//
    protected static ImageIcon createImageIcon(String path, String description) 
    {
        // A path starting with / is resolved from the classpath root rather than from the chat
        // package.
        URL imgURL = ChatClient.class.getResource(path);
        if (imgURL != null) 
        {
            return new ImageIcon(imgURL, description);
        } 
        else 
        {
            System.err.println("Couldn't find file: " + path);
            // Callers receive null for a missing image, and the emoticon handlers pass it on to
            // StyleConstants.setIcon.
            return null;
        }
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------//
    //Main Method: User Name and Server Address//
    public static void main(String args[]) throws IOException
    {
        // args[0] is the user name and args[1] the server host; with fewer than two arguments this
        // throws ArrayIndexOutOfBoundsException before anything is shown.
        new ChatClient(args[0], args[1]);
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------//
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel Biggrin;
    private JRadioButton BothRadio;
    private JMenuItem ChangeChatBack;
    private JPopupMenu ChatPopupMenu;
    private JRadioButton ChatRadio;
    private JScrollPane ChatScrtollPane;
    /**
     * The received-chat pane; MessageReader replaces its whole text on each line.
     */
    private JTextPane ChatTextArea;
    private JMenuItem CleanChatButton;
    private ButtonGroup ColorSelectGroup;
    private JLabel CommentImage;
    private JLabel Confused;
    private JLabel Cool;
    private JLabel Cry;
    private JButton EmoticonsButton;
    private JFrame EmoticonsFrame;
    private JLabel Exclaim;
    private JButton ExitButton;
    private JTextField FileNameField;
    private JColorChooser FontColor;
    private JFrame FontFrame;
    private JLabel Idea;
    private JLabel LoadImage;
    private JButton LogOutButton;
    private JLabel Lol;
    private JLabel Mad;
    private JRadioButton MessageRadio;
    /**
     * The pane the user types in; its text, emoticon names included, becomes the sent message.
     */
    private JTextPane MessageTextArea;
    private JLabel MrGreen;
    private JLabel Neutral;
    private JLabel Question;
    private JLabel Razz;
    private JLabel RedFace;
    private JButton ResetButton;
    private JLabel RollEyes;
    private JLabel Sad;
    private JButton SaveColorButton;
    private JButton SelectColorButton;
    private JButton SelectFileButton;
    private JButton SendFileButton;
    private JFileChooser SendFileChooser;
    private JFrame SendFileFrame;
    private JMenuItem SendFiletoUser;
    private JButton SendMessageButton;
    private JTextField SendUserName;
    private JLabel Smile;
    private JScrollPane TextAreaScrollPane;
    private JComboBox TextComboBox;
    private JTextField TextSizeField;
    private JSlider TextSlider;
    private JLabel Twisted;
    /**
     * Shows MainModel once UserListReader sets it; until the first list arrives it shows the empty
     * model JList creates.
     */
    private JList UserList;
    private JScrollPane UserScrollPane;
    private JPopupMenu UserSelectPopupMenu;
    private JLabel Wink;
    // End of variables declaration//GEN-END:variables
}

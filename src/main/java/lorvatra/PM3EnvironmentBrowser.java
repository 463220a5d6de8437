/*
 * Shows a modal dialog with a tree of the computer's root folders and, when a connected programmer
 * reports an SD card, a card node, so the user can pick an environment file or a destination
 * folder. Folders are listed lazily: each expandable node carries an empty dummy child until the
 * will-expand listener calls FillUpNode to list it. Card listings run on a worker thread that
 * passes the listing and the tree reload to the event thread. Each selection stores the chosen
 * path in FinalPm3Path, which the button handler reads, after setType has chosen whether to load,
 * view, copy from, copy to or delete. Card files are first fetched through the library, and that
 * local path goes in pm3Path for loading or viewing.
 */
package lorvatra;

import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.mdbcore.debugger.SDCardInterface;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.openide.util.Exceptions;

import lorvatra.common.SharedData;
import lorvatra.fileutilities.FileUtilities;

@SuppressWarnings("serial")
public class PM3EnvironmentBrowser extends javax.swing.JDialog {
	/**
	 * Set true only at the end of MyInit, so the expand and selection handlers ignore events fired
	 * while the tree is first built.
	 */
	protected volatile boolean Initialized = false; 
	/**
	 * Sets the length of the Name array in each MMCFILEDESCRIPTOR.
	 */
	private int PROGRAMMER_MAX_FILENAME_CHARACTERS = 300;
	/**
	 * Path of the current choice, written by jTree1ValueChanged and FillUpNode. Card entries start
	 * with the card label and use "/" separators. Other entries hold the full path that
	 * DialogOperations builds for the node.
	 */
	private String FinalPm3Path ="";
	/**
	 * Result of the most recent FillUpNode call made by the expand handler; false means the node
	 * listed nothing.
	 */
	boolean filler=false;
	private SharedData sharedData;
	/**
	 * Chooses what the Load button does, as dispatched in LoadBtnActionPerformed.
	 */
	public enum BROWSE_TYPE {VIEW, COPY, UPDATE, DELETE, LOAD, COPY_TO};
	/**
	 * Node being expanded; the non-card branch of the expand handler lists this node.
	 */
	DefaultMutableTreeNode expandedNode;
	private ArrayList list = null;
	/**
	 * Stays null until setType is called, and with null no branch of the button handler does
	 * anything.
	 */
	private BROWSE_TYPE type=null;
	/**
	 * Path the actions work on: the local path the library returns for a card entry, otherwise
	 * FinalPm3Path. load() rewrites it with forward slashes.
	 */
	private String pm3Path = "";
	/**
	 * Last selected node. Delete removes this node's parent, the environment folder, from the
	 * tree.
	 */
	protected DefaultMutableTreeNode CurrentTreeSelection = null;
	/**
	 * Gets the chosen source or destination in COPY and COPY_TO modes, so setCopyDialog must be
	 * called before those buttons are used.
	 */
	private CopyEnvironmentDialog copyDailog	;
	private IPELibrary ipelib = null;
	
	/**
	 * The library must be fetched before MyInit, because MyInit asks the session for the tool name
	 * and the card state. Load stays disabled until a selection that matches the mode enables it.
	 */
	public PM3EnvironmentBrowser(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
                sharedData = SharedData.getSingletonObject();
                ipelib = sharedData.getLibrary();
		initComponents();
		MyInit();
		LoadBtn.setEnabled(false);
		
	}
void setCopyDialog(CopyEnvironmentDialog copyDialog){
   this.copyDailog = copyDialog;
}
/**
 * Holds one card file descriptor's fields; Name is sized by PROGRAMMER_MAX_FILENAME_CHARACTERS, so
 * each instance needs an enclosing browser.
 */
public class MMCFILEDESCRIPTOR
{
    int FileHandle;
    int Attributes;
    int DateModified;
    int TimeModified;
    int Size;
    char Name[] = new char[PROGRAMMER_MAX_FILENAME_CHARACTERS];                // Name may be a long file name
} 

/**
 * Singly linked list cell pairing one descriptor with the next cell; a null Next ends the chain.
 */
public class FILEDESLINK
{
    MMCFILEDESCRIPTOR FilDes;
    FILEDESLINK Next;
}



  /**
   * Creates the widgets, wires the tree and button listeners, and lays them out. Button texts come
   * from the resource map, and setType later replaces the Load text for most modes.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
      jScrollPane1 = new javax.swing.JScrollPane();
      jTree1 = new javax.swing.JTree();
      jProgressBar1 = new javax.swing.JProgressBar();
      LoadBtn = new javax.swing.JButton();
      CancelBtn = new javax.swing.JButton();
      lblStatus = new javax.swing.JLabel();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setName("Form"); // NOI18N
      setResizable(false);

      jScrollPane1.setName("jScrollPane1"); // NOI18N

      jTree1.setName("jTree1"); // NOI18N
      // Expansion is where children get listed, so this listener drives the lazy filling of the
      // tree.
      jTree1.addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener() {
          public void treeWillCollapse(javax.swing.event.TreeExpansionEvent evt)throws javax.swing.tree.ExpandVetoException {
          }
          public void treeWillExpand(javax.swing.event.TreeExpansionEvent evt)throws javax.swing.tree.ExpandVetoException {
              jTree1TreeWillExpand(evt);
          }
      });
      jTree1.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
          public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
              jTree1ValueChanged(evt);
          }
      });
      jScrollPane1.setViewportView(jTree1);

      jProgressBar1.setName("jProgressBar1"); // NOI18N

      // Default button texts are looked up from the application's resources for this class.
      org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(lorvatra.LorvaTraApp.class).getContext().getResourceMap(PM3EnvironmentBrowser.class);
      LoadBtn.setText(resourceMap.getString("LoadBtn.text")); // NOI18N
      LoadBtn.setName("LoadBtn"); // NOI18N
      LoadBtn.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              LoadBtnActionPerformed(evt);
          }
      });

      CancelBtn.setText(resourceMap.getString("CancelBtn.text")); // NOI18N
      CancelBtn.setName("CancelBtn"); // NOI18N
      CancelBtn.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              CancelBtnActionPerformed(evt);
          }
      });

      lblStatus.setName("lblStatus"); // NOI18N

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
          layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
              .addContainerGap()
              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                      .addComponent(lblStatus, GroupLayout.DEFAULT_SIZE, 269, Short.MAX_VALUE)
                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                      .addComponent(LoadBtn, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                      .addComponent(CancelBtn, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE))
                  .addComponent(jProgressBar1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 467, Short.MAX_VALUE)
                  .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 467, Short.MAX_VALUE))
              .addContainerGap())
      );

      // Gives both buttons the same width.
      layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new Component[] {CancelBtn, LoadBtn});

      layout.setVerticalGroup(
          layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
              .addContainerGap()
              .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 359, GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
              .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(GroupLayout.Alignment.TRAILING, layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                      .addComponent(CancelBtn)
                      .addComponent(LoadBtn))
                  .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                      .addComponent(lblStatus, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                      .addGap(2, 2, 2)))
              .addContainerGap())
      );

      pack();
  }//GEN-END:initComponents

    /**
     * Builds the first level of the tree: one node per non-empty root folder, then the card node
     * if present. It then opens the default folder and only after that marks the dialog
     * initialized.
     */
    protected void MyInit() {
        jTree1.setEditable(false);
        DefaultMutableTreeNode Root = new DefaultMutableTreeNode("Computer");
         // The second argument makes the model ask allowsChildren, so a node with
         // setAllowsChildren(false) is drawn as a leaf, while an empty node that still allows
         // children keeps its expand handle.
         jTree1.setModel(new javax.swing.tree.DefaultTreeModel(Root, true));
        javax.swing.tree.DefaultTreeModel model = (DefaultTreeModel)jTree1.getModel();
        
        //for PC
        File Files[] = new DialogOperations().GetRootDirs();
        
        // Insert index shared by the root folders and the card node, so the card node always lands
        // after the last folder.
        int i = 0;

        for (File F: Files)
        {
               
                String TempName = F.getPath();
                // Roots with an empty path get no node and do not use up an index.
                if(TempName.isEmpty()) {
                    continue;
                }

                DefaultMutableTreeNode NewNode = new DefaultMutableTreeNode(TempName);

                // A non-null listing means the root can be read, so it gets a dummy child and an
                // expand handle. A null listing makes it a leaf.
                if (new DialogOperations().GetContainedFiles(F.getPath(), DialogOperations.FileTypes.DirAndFile) != null) {
                    NewNode.insert(new DefaultMutableTreeNode(""),0);       // just a dummy node so that there is a "+" sign next to the name
                }
                else {
                   NewNode.removeAllChildren();
                   NewNode.setAllowsChildren(false);
                }

                model.insertNodeInto(NewNode, Root, i++);
            }
        
        //for sdcard
        DefaultMutableTreeNode tdr = new DefaultMutableTreeNode("MPLAB PM3 Card");

        boolean cardPresent = false;
        // The card is only checked when the session's tool name contains "PM3"; a null tool name
        // leaves cardPresent false.
        String tool = sharedData.getLibrary().getAssemblySession().GetToolName();
        if(tool!=null){
             if (tool.contains("PM3")) {
                 cardPresent = sharedData.getLibrary().PM3hasSDCard();
             }
        }
                  
                // The card node starts with no children but still allows them, so it can be
                // expanded and its first expansion triggers the card listing.
                if(cardPresent==true && sharedData.tool_connected){
                     model.insertNodeInto(tdr, Root, i++);  
                }
               
            
        ExpandToDefault();
        Initialized = true;
    } 
    
    /**
     * Opens the default folder by walking the tree one path component at a time. Each matched node
     * is filled, and the search then continues only below it. The loop stops once every name has
     * matched or the subtree under the last match runs out of nodes.
     */
    protected void ExpandToDefault() {
        DialogOperations Dlg = new DialogOperations();
        String[] NodeNames = Dlg.GetNodeNamesFromPath(null);

        javax.swing.tree.DefaultTreeModel model = (DefaultTreeModel)jTree1.getModel();
        DefaultMutableTreeNode Root = (DefaultMutableTreeNode)model.getRoot();

        Enumeration Enum = Root.breadthFirstEnumeration();

        int i = 0;

        DefaultMutableTreeNode node = null;
        String NodeName;
        char LastChar;

        while (Enum.hasMoreElements() && i < NodeNames.length) {
            node = (DefaultMutableTreeNode)Enum.nextElement();
            NodeName = (String)node.getUserObject();
            // Each name from GetNodeNamesFromPath must be non-empty, or charAt(length-1) throws.
            LastChar = NodeNames[i].charAt(NodeNames[i].length()-1);        // tree may sometimes append a trailing backslash or slash to a node

            if (NodeName.equals(NodeNames[i])) {
                FillUpNode(node);
                // The enumeration restarts at the matched node, so the next name is looked for
                // among the children FillUpNode has just added.
                Enum = node.breadthFirstEnumeration();
                i++;
            }
            else if((LastChar == '\\') || (LastChar == '/')) {
                // A name ending in a separator still matches a node without it: for example the
                // name "C:\" matches a node labelled "C:".
                if (NodeName.equals(NodeNames[i].substring(0, NodeNames[i].length()-1))) {
                    FillUpNode(node);
                    Enum = node.breadthFirstEnumeration();
                    i++;
                }
            }
        }

        // node is the last node visited, the default folder. It keeps the children FillUpNode
        // listed, and it is the node selected and scrolled to.
        if(node != null) {
            DefaultMutableTreeNode DestNode = node;

            TreeNode[] TNodes = model.getPathToRoot(DestNode);
            CurrentTreeSelection = DestNode;

            TreePath TPath = new TreePath(TNodes);
            jTree1.setSelectionPath(TPath);
            jTree1.scrollPathToVisible(TPath);
        }
    }

    /**
     * Leaves the node with no children at all; it still allows children, so it stays expandable
     * but shows nothing.
     */
    private void NoNode(DefaultMutableTreeNode selectedNode) {
        selectedNode.removeAllChildren();
    }

    /**
     * Runs on the event thread before a node opens. It clears the status line, works out whether
     * the node lies on the card, and replaces the node's children with a fresh listing, on a
     * worker thread for the card and inline for local folders.
     */
    private void jTree1TreeWillExpand(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {
        
         lblStatus.setText("");
                  lblStatus.setForeground(Color.BLACK);
                  lblStatus.setIcon(null);
                 
                 boolean card = false;
        javax.swing.tree.TreePath SelectionPath = evt.getPath();
        DefaultMutableTreeNode SelNode = (DefaultMutableTreeNode)SelectionPath.getLastPathComponent();
        
        // A node is treated as on the card when any component of its path has the card label in
        // its text. Card listings go through the library, so a worker thread spins the progress bar
        // and disables the tree while it hands the listing and the tree changes to the event thread.
        Object path[] = SelectionPath.getPath();
        for(int i=0;i<path.length;i++){
            String label= path[i]+"";
            if(label.contains("MPLAB PM3 Card")){
                 card = true;
                 
                 SelNode = (DefaultMutableTreeNode)SelectionPath.getLastPathComponent();
                break;
            }
        }
        DialogOperations Dlg = new DialogOperations();

        // The root is skipped because its children, the root folders and the card node, are built
        // only once in MyInit and would be lost.
        if(Initialized && SelNode != null && SelNode.getParent() != null) {
            // Drops the dummy child (or an older listing) before the new listing is added.
            SelNode.removeAllChildren();

            String FullPath = Dlg.GetTreeNodeFullPath(SelNode);

            if (!FullPath.isEmpty()) {
            
                // if a directory is selected, fill up the tree with subnodes
                
               expandedNode = SelNode;
               // The worker keeps its own node, so a later expansion cannot redirect its listing.
               final DefaultMutableTreeNode cardNode = SelNode;
                
               // Card nodes list through the library on a worker thread; local folders are listed
               // inline below.
               if(card){
                
            Thread te=  new Thread(new Runnable(){
                public void run() {
                   jProgressBar1.setIndeterminate(true);
                   jTree1.setEnabled(false);
             	   
                     try {
                        // invokeAndWait runs the listing on the event thread and blocks the worker
                        // until it finishes, so the reload below never runs before the node is
                        // filled.
                        SwingUtilities.invokeAndWait(new Runnable(){ public void run() {
                        filler = FillUpNode(cardNode);
                        if(filler == false){
                          NoNode(cardNode);
                        }
                        }});
                         Thread.sleep(100);
                        SwingUtilities.invokeAndWait(new Runnable(){ public void run() {
                        DefaultTreeModel model = (DefaultTreeModel)jTree1.getModel();
                        // Reloading the node makes the tree show the children added from the
                        // worker's listing.
                        model.reload(cardNode);
                        }});
                     } catch (InterruptedException | InvocationTargetException ex) {
                         // The error is only printed; the progress bar and tree are still reset
                         // below.
                         Exceptions.printStackTrace(ex);
                     }
                
                    jProgressBar1.setIndeterminate(false);       
                    jTree1.setEnabled(true);
               
                }
            }); 
            
            te.start();
       
                }
               else{
            // expandedNode is the SelNode just stored above, so this lists the node being opened.
            filler = FillUpNode(expandedNode);
            if(filler == false){
                
                  NoNode(SelNode);
                   
            }
               }
        }
            
        }
    }

    /**
     * Lists the node's folder into its children and returns true once at least one entry has been
     * added. A card node's path is rebuilt from tree labels, and FinalPm3Path is set as a side
     * effect. The node must have a parent, because the card branch reads it, and the expand
     * handler never passes the root.
     */
    public boolean FillUpNode(DefaultMutableTreeNode Node) 
    {
        boolean RetVal = false;
        
        DefaultTreeModel model = (DefaultTreeModel)jTree1.getModel();
        DialogOperations Dlg = new DialogOperations();

        String FullPath = Dlg.GetTreeNodeFullPath(Node);

        int i = 0;
        if (FullPath.contains("MPLAB PM3 Card")) {
             String nodeName= Node.getUserObject()+"";
             
             DefaultMutableTreeNode parent =  (DefaultMutableTreeNode)Node.getParent();
             String parentName = parent.getUserObject()+"";
             
             // By default only the parent and node labels are joined: folder ENV1 directly under
             // the card gives "card/ENV1".
             String full = parentName+"/"+nodeName;
             FullPath = full;
             FinalPm3Path = full;
             
            
       
             String cardPath = "";
             // For a .pm3 entry, every label below the tree root is joined with "/". For example,
             // Computer > card > ENV1 > a.pm3 gives "MPLAB PM3 Card/ENV1/a.pm3". The path has at
             // least two nodes here, so cardPath is never empty before its trailing "/" is cut.
             if(nodeName.contains(".pm3")){
             TreeNode[] pathNodes = Node.getPath();
             for( int u=1;u<pathNodes.length;u++){
                 DefaultMutableTreeNode pathNode = (DefaultMutableTreeNode) pathNodes[u];
                 String label = (String)pathNode.getUserObject(); 
                 cardPath = cardPath.concat(label).concat("/");
             }
             cardPath = cardPath.substring(0,cardPath.length()-1);
             FullPath = cardPath;
             }
         }else{
            FinalPm3Path = FullPath; 
        }

        if (!FullPath.isEmpty()) {
            Node.removeAllChildren();
        
            // A null listing falls through to the else branch, which adds one empty leaf and
            // leaves RetVal false.
            File Files[] = Dlg.GetContainedFiles(FullPath, DialogOperations.FileTypes.DirAndFile);

            if (Files != null) {
                for (File F:Files) {
                    // A null entry ends the listing at once: with no earlier entries the result is
                    // false, and entries after the null are not shown.
                    if (F == null) {
                        return RetVal;
                    }
                    RetVal = true;      // we have a non-empty dir
                    DefaultMutableTreeNode NewNode = new DefaultMutableTreeNode(F.getName());
                    NewNode.insert(new DefaultMutableTreeNode(""),0);      // just a dummy node so that there is a "+" sign next to the name
                    
                    String path = Dlg.GetTreeNodeFullPath(Node);
                    // Because && binds tighter than ||, a local entry becomes a leaf only when it
                    // is not a directory, but a .pm3 or .PM3 entry is always a leaf. Any other
                    // card entry keeps its expand handle whether or not it is a folder.
                    if ( !F.isDirectory() && !path.contains("MPLAB PM3 Card") || (F.getName().endsWith(".pm3")) ||(F.getName().endsWith(".PM3"))) {
                        NewNode.removeAllChildren();
                        NewNode.setAllowsChildren(false);
                    }
                    // i keeps the listing order; each insert is followed by a reload of the parent
                    // node.
                    model.insertNodeInto(NewNode, Node, i++);
                    model.reload(Node);
                }
            }
            else {

                // An unreadable folder shows a single blank leaf instead of an expand handle that
                // would open to nothing.
                DefaultMutableTreeNode NewNode = new DefaultMutableTreeNode("");
                NewNode.removeAllChildren();
                NewNode.setAllowsChildren(false);
                model.insertNodeInto(NewNode, Node, i++);               
                model.reload(Node);
            }
        }

        return RetVal;
    }
    /**
     * Records the new selection, rebuilds FinalPm3Path for it, and enables Load only when the
     * selection fits the current mode. Events before initialization are ignored.
     */
    private void jTree1ValueChanged(javax.swing.event.TreeSelectionEvent evt) {
        lblStatus.setText("");
        lblStatus.setForeground(Color.BLACK);
        lblStatus.setIcon(null);
        if(Initialized) {
            DefaultMutableTreeNode SelNode = 
                    (DefaultMutableTreeNode)jTree1.getLastSelectedPathComponent();

            CurrentTreeSelection = SelNode;
           
            String FullPath = 
                    new DialogOperations().GetTreeNodeFullPath(CurrentTreeSelection);
            
             if(FullPath.contains("MPLAB PM3 Card"))
                {
                       
                     String nodeName= CurrentTreeSelection.getUserObject()+"";
             
             DefaultMutableTreeNode ancestor =  (DefaultMutableTreeNode)CurrentTreeSelection.getParent();
             String parentName = ancestor.getUserObject()+"";
             
             ancestor =  (DefaultMutableTreeNode)ancestor.getParent();
             String grandparentName = "";
             if(ancestor!=null){
              grandparentName = ancestor.getUserObject()+"";
             }
             
                     // Card selections join the grandparent, parent and node labels: a.pm3 inside
                     // ENV1 directly under the card gives "card/ENV1/a.pm3".
                     String full = ""+grandparentName+"/"+parentName+"/"+nodeName;
             FinalPm3Path = full;
           
                }else{
                   FinalPm3Path = FullPath;
              }
             
            if(SelNode!= null){
                String node = SelNode.toString();
                 // Environment files (.pm3/.PM3/.pen/.PEN) enable Load in every mode. In COPY_TO
                 // mode, the card node itself (its own label is tested) or any local directory
                 // also enables it.
                 if (node.endsWith(".pm3")||node.endsWith(".PM3") || node.endsWith(".pen")||node.endsWith(".PEN") || 
                         (type==BROWSE_TYPE.COPY_TO && node.contains("MPLAB PM3 Card")) || (type==BROWSE_TYPE.COPY_TO && new File(new DialogOperations().GetTreeNodeFullPath(SelNode)).isDirectory())) {
                        LoadBtn.setEnabled(true);
              
                    }
                    else{
                        LoadBtn.setEnabled(false);
                    } 
            }
        }
    }
    /**
     * Shows the message from a new thread, so the three-second pause in lblStatus does not hold up
     * the caller.
     */
    public void GiveResponse(final String message, final Color color)
              {
                final Thread Response=  new Thread(new Runnable(){
                  public void run() {
                      
                    lblStatus(message, color); 
                   
                  }              
              });
                  Response.start();
                  
              }  
  /**
   * Color.red and Color.RED are the same constant, so either one gets the wrong icon and either
   * blue gets the correct icon. The == test matches only those two constants, so any other color,
   * such as BLACK, clears the icon.
   */
  public void lblStatus(String message,Color color){
      Icon ic = null;
      lblStatus.setForeground(color);
      lblStatus.setText(message);
      lblStatus.setVisible(true);
       if(color == Color.RED){
          ic = LorvaTraApp.getApplication().getView().getres().getIcon("wrong.icon");
      }else if(color == Color.BLUE){
          ic = LorvaTraApp.getApplication().getView().getres().getIcon("correct.icon");
      }else{
          ic = null;
      }
      lblStatus.setIcon(ic);
      
     try {
         // Keeps the calling thread busy for three seconds after the message is shown.
         Thread.sleep(3000);
     } catch (InterruptedException ex) {
         Exceptions.printStackTrace(ex);
     }
  }
  /**
   * Also raises the shared pm3BrowserMode flag, which the button handler clears. UPDATE has no
   * case, so in that mode the button keeps its resource text and the dialog keeps its title.
   */
  void setType(BROWSE_TYPE browseType){
      this.sharedData.pm3BrowserMode = true;
     this.type = browseType;
     
     if(this.type == BROWSE_TYPE.VIEW){
         this.LoadBtn.setText("View");
         this.setTitle("View Environment");
     }else if(this.type == BROWSE_TYPE.DELETE){
         this.LoadBtn.setText("Delete");
         this.setTitle("Delete Environment");
     }else if(this.type==BROWSE_TYPE.LOAD){
         this.LoadBtn.setText("Load");
         this.setTitle("Load Environment");
     }else if( this.type == BROWSE_TYPE.COPY ||  this.type == BROWSE_TYPE.COPY_TO){
         this.LoadBtn.setText("OK");
         this.setTitle("Copy Environment");
     }
  }

     /**
      * Dispatches on the browse type. LOAD, VIEW and card DELETE start worker threads; COPY,
      * COPY_TO and local DELETE run inline. The dialog registers itself with the main view before
      * the work starts.
      */
     private void LoadBtnActionPerformed(java.awt.event.ActionEvent evt) {
         lblStatus.setText("Loading...");
         jTree1.setEnabled(false);
         lorvatra.LorvaTraApp.getApplication().getView().pm3BrowserDialog = this;
         lblStatus.setForeground(Color.BLACK);
         lblStatus.setIcon(null);
         pm3Path = "";
          if(this.type == BROWSE_TYPE.LOAD){
		// Gets a local environment path, fetching it from the card if needed, and checks that the
		// environment's device matches the session. If not, it asks before switching device, and
		// loads on a match or on consent.
		final Thread loadEnv = new Thread(new Runnable(){
                private String DeviceInEnv;
                public void run() {
                jProgressBar1.setIndeterminate(true);
                LoadBtn.setEnabled(false);
                if(FinalPm3Path.startsWith("MPLAB PM3 Card"))                                         
                                
                        {
                        // The library copies the card environment and returns the local path that
                        // the device check and load() use.
                        pm3Path = ipelib.GetPM3EnvironmentFromPM3SDCard(FinalPm3Path, true);
                        jProgressBar1.setIndeterminate(false);
                LoadBtn.setEnabled(true);
                        
                        }
                else{
                pm3Path = FinalPm3Path;
                
                }
        // Check if the device is matching and change it if applicable
        DeviceInEnv = ipelib.getDeviceNameInEnv(pm3Path);
               if (!DeviceInEnv.equals(ipelib.getAssemblySession().GetDeviceName()))
               {

                       if (JOptionPane.showConfirmDialog(lorvatra.LorvaTraApp.getApplication().getView().getFrame(), 
                                       "The selected environment is for a " + DeviceInEnv + ".\nAllow MPLAB IPE to change the device to load this environment?", 
                                       "Device Conflict", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                       {
                              // The connection state is read before loadNewSession, so the tool is
                              // reconnected only if it was connected before the device change.
                              Boolean connected = sharedData.tool_connected;
                               lorvatra.LorvaTraApp.getApplication().getView().deviceCBox.setSelectedItem(DeviceInEnv);
                               lorvatra.LorvaTraApp.getApplication().getView().loadNewSession();
                               if (connected){
                                   lorvatra.LorvaTraApp.getApplication().getView().connect_event();
                               }
                               // The device has already been applied, so the main window's apply
                               // button is turned off.
                               lorvatra.LorvaTraApp.getApplication().getView().deviceApplyBtn.setEnabled(false);
                               load();
                       }
                       else {                          
                               GiveResponse("Aborted by user", Color.red);
                                       }
                                    
                                  }
              else{
                    load();
                 }
              jProgressBar1.setIndeterminate(false);
                LoadBtn.setEnabled(true);
                                            
                }
            
           
            }); 
            
            loadEnv.start();
      }else if(this.type == BROWSE_TYPE.VIEW){
            final Thread te=  new Thread(new Runnable(){
                public void run() {
                if(FinalPm3Path.startsWith("MPLAB PM3 Card"))
                            {
                      jProgressBar1.setIndeterminate(true);
                      LoadBtn.setEnabled(false);
                      pm3Path = sharedData.getLibrary().GetPM3EnvironmentFromPM3SDCard(FinalPm3Path, true);
                      // Only the part of the library's reply before the first ';' is used as the
                      // file to view.
                      pm3Path = pm3Path.split(";")[0];
                      jProgressBar1.setIndeterminate(false);
                      LoadBtn.setEnabled(true);
                            }
                else{
                pm3Path = FinalPm3Path;
                
                }
           
                 File p3 = new File(pm3Path);
              try{
                // The browser closes first; the viewer is modal, so this worker waits in
                // setVisible until it is closed. Any exception while opening is reported as a bad
                // file.
                closeThis();
                 ViewEnvironmentDialog viewEnv = new ViewEnvironmentDialog(null, true);
                viewEnv.setPm3File(p3);
                viewEnv.setLocationRelativeTo(null); 
                viewEnv.setVisible(true);
                }catch(Exception m){
                  GiveResponse("Environment file is corrupt or invalid", Color.RED);
                  
                }
                
               }
            });
            te.start();
                }else if(this.type == BROWSE_TYPE.COPY){
                    // Copy-from passes the selected path on as it is, card paths included, and
                    // closes the browser.
                    this.pm3Path = this.FinalPm3Path;
                    this.copyDailog.setFromLoacation(pm3Path);
                    this.dispose();
                }else if(this.type == BROWSE_TYPE.DELETE){
                    lblStatus.setText("Deleting...");
                    File p3 = null;
                    if(FinalPm3Path.startsWith("MPLAB PM3 Card")){
                         final Thread te=  new Thread(new Runnable(){
                public void run() {
                jProgressBar1.setIndeterminate(true);
                LoadBtn.setEnabled(false);
                // The delete goes through the session's SD card interface and returns whether it
                // succeeded.
                boolean delete = sharedData.getLibrary().getAssemblySession().lookup(SDCardInterface.class).DeletePM3SDcardFile(FinalPm3Path);  
                
                    
                       if(delete){
                
                       // On success the parent of the selected file, the environment folder, is
                       // removed from the tree and its own parent is reloaded.
                       DefaultMutableTreeNode envFolder  =  (DefaultMutableTreeNode)CurrentTreeSelection.getParent();
                    javax.swing.tree.DefaultTreeModel model = (DefaultTreeModel)jTree1.getModel();
                 model.removeNodeFromParent(envFolder);
                 model.reload(envFolder.getParent());
                    GiveResponse("Deleted environment successfully", Color.BLUE);
                    LoadBtn.setEnabled(false);
                   }else{
                    GiveResponse("Failed to delete environment", Color.RED);
                    LoadBtn.setEnabled(true);
                   }
               
               jProgressBar1.setIndeterminate(false);
                }
            });
               
              te.start();
              
                    }else{
         this.pm3Path = this.FinalPm3Path;             
        p3 = new File(pm3Path);
        // Local delete removes the whole folder holding the selected file, not just the file. An
        // exception counts as a failed delete.
        File folder = p3.getParentFile();
        boolean deletion = false;
         try{
          deletion = FileUtilities.deleteDirectory(folder);
         }catch(Exception s){
             deletion = false;
         }
        
         if(deletion){
                
                DefaultMutableTreeNode envFolder  =  (DefaultMutableTreeNode)CurrentTreeSelection.getParent();
                    javax.swing.tree.DefaultTreeModel model = (DefaultTreeModel)jTree1.getModel();
                 model.removeNodeFromParent(envFolder);
                 model.reload(envFolder.getParent());
                 GiveResponse("Deleted environment successfully", Color.BLUE);
         }
         else
        {
                GiveResponse("Failed to delete environment", Color.red);
        }
                    }
            }else if(this.type == BROWSE_TYPE.COPY_TO){
                 // For a card destination pm3Path stays empty; the copy dialog gets FinalPm3Path
                 // in both cases.
                 if(!FinalPm3Path.startsWith("MPLAB PM3 Card")){
                         this.pm3Path = this.FinalPm3Path; 
                 }
          this.copyDailog.setCopyTOLocatin(FinalPm3Path);
          this.dispose();
            }
          
         // For the threaded branches these lines run as soon as the thread starts, before its work
         // finishes.
         jTree1.setEnabled(true);
         sharedData.pm3BrowserMode = false;
        
    }
          /**
           * Loads the environment through the library, then copies its SQTP settings, name,
           * description and tool properties into the main view and refreshes its panels. On
           * failure it reports and returns with the view unchanged. holdUpdate is set only while
           * loadEnvironment runs and is cleared on both outcomes.
           */
          private void load(){
           sharedData.holdUpdate = true;
           if(ipelib.loadEnvironment(pm3Path)){
               GiveResponse("Environment loaded successfully", Color.BLUE);
             }
              else{
              GiveResponse("Failed to load environment", Color.RED);
              // The main window keeps what it showed before.
              sharedData.holdUpdate = false;
              return;
               }
              sharedData.holdUpdate = false;
             ipelib.viewEnvironment(pm3Path);
             String sqtpFile = "";
             String envName = "";
            try {
                // The SQTP name is stored as UTF-16LE; trim removes padding. For
                // "C:\envs\E1\E1.pm3" and name "x.sqtp" the result is "C:/envs/E1/x.sqtp".
                sqtpFile = new String(ipelib.getEnvStructure().sqtp.SQTPfileName,"UTF-16LE").trim();
                               // resolve the SQTP file relative to the environment's folder
                               sqtpFile = sqtpFile.replace("\\", "");
                               pm3Path =pm3Path.replace("\\", "/");
                               // pm3Path must contain a separator here, or substring(0, -1) throws
                               // an exception that is not caught below.
                               envName = pm3Path.substring(0, pm3Path.lastIndexOf("/"));
                               sqtpFile = envName.concat("/"+sqtpFile);
                               sqtpFile = sqtpFile.replace("\\", "/");
            } catch (UnsupportedEncodingException ex) {
                Exceptions.printStackTrace(ex);
            }
              // For a value such as "a;b", only the part after the first ';' ("b") is kept.
              if(sqtpFile.contains(";")) {
                  sqtpFile = sqtpFile.split(";")[1];
              }
              // Without SQTP in the environment, the shared SQTP state is cleared and the view
              // shows a prompt to import a file.
              if(ipelib.getEnvStructure().sqtp.useSQTP == true){
                  LorvaTraApp.getApplication().getView().sqtpFileLocationTxt.setText(sqtpFile);
                  sharedData.sqtpFileName = sqtpFile;
                  sharedData.sqtpAdded = true;
                  LorvaTraApp.getApplication().getView().sqtpPathField.setText(sqtpFile);
              }
              else{
                  LorvaTraApp.getApplication().getView().sqtpFileLocationTxt.setText("Please click on browse button to import SQTP file");
                  sharedData.sqtpFileName = "";
                   sharedData.sqtpAdded = false;
                  LorvaTraApp.getApplication().getView().sqtpPathField.setText("");
              }
              
               LorvaTraApp.getApplication().getView().advProp.putAll(ipelib.getAssemblySession().GetToolProperties());
                // The name shown is the file name without its extension: "C:/envs/E1/E1.pm3" gives
                // "E1".
                LorvaTraApp.getApplication().getView().txtEnvField.setText(pm3Path.substring(pm3Path.lastIndexOf("/")+1,pm3Path.lastIndexOf(".")));
            try {
                // Unlike the SQTP name, the description bytes are decoded as UTF-8.
                LorvaTraApp.getApplication().getView().envDescription.setText(new String(ipelib.getEnvStructure().Description,"UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                Exceptions.printStackTrace(ex);
            }
           // Clicking the button of the visible settings panel redraws it with the loaded values.
           if(LorvaTraApp.getApplication().getView().MemStngPanel.isShowing()){
               LorvaTraApp.getApplication().getView().MemStnBtn.doClick();
           }
           else if(LorvaTraApp.getApplication().getView().VoltStngPanel.isShowing()){
               LorvaTraApp.getApplication().getView().VoltageBtn.doClick();
           }
            LorvaTraApp.getApplication().getView().checksum();
           LorvaTraApp.getApplication().getView().table();
          }
     /**
      * Cancel releases the dialog through finalize and disposes it; any error from finalize is
      * printed and disposal still happens.
      */
     private void CancelBtnActionPerformed(java.awt.event.ActionEvent evt) {
         try {
             finalize();
         } catch (Throwable ex) {
             Exceptions.printStackTrace(ex);
         }
         dispose();
     }

     /**
      * Same release and disposal as Cancel; VIEW calls it before opening the viewer.
      */
     private void closeThis() {
         try {
             finalize();
         } catch (Throwable ex) {
             Exceptions.printStackTrace(ex);
         }
         dispose();
         
    }  
    /**
     * Opens the browser on its own with a new frame and exits the JVM when it closes; the
     * constructor still needs the shared library.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                PM3EnvironmentBrowser dialog = new PM3EnvironmentBrowser(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
  
  private javax.swing.JButton CancelBtn;
  private javax.swing.JButton LoadBtn;
  private javax.swing.JProgressBar jProgressBar1;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JTree jTree1;
  private javax.swing.JLabel lblStatus;
  

}

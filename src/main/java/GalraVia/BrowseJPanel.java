package GalraVia;

import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Panel with a tree of the computer's folders, opened at the tool's install folder, where the
 * tool's jar lists the firmware files it holds. The firmware file the user selects is the
 * download path.
 */
public class BrowseJPanel extends javax.swing.JPanel {

    /** The selected firmware file, or null when none is selected. */
    private static String DownloadPath = null;

    private String InstallDir;
    private String JarName;
    private String JarSubDir;
    private String FWPrefix;
    private String FWSuffix;
    DefaultMutableTreeNode JarNode;

    public BrowseJPanel(String InstallDir, String JarName, String JarSubDir, String FWPrefix, String FWSuffix) {
        DownloadPath = null;
        this.InstallDir = InstallDir.replace("\\", "/");
        this.JarName = JarName;
        // A sub-directory equal to the jar's name means the firmware sits at the jar's root.
        this.JarSubDir = ((JarSubDir == null) || JarSubDir.isEmpty() || JarSubDir.equals(JarName)) ? null : JarSubDir;
        this.FWPrefix = FWPrefix;
        this.FWSuffix = FWSuffix;
        initComponents();
        MyInit();
    }

    public static String GetDownloadPath() {
        return DownloadPath;
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jTree1 = new javax.swing.JTree();

        setName("Form"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jTree1.setName("jTree1"); // NOI18N
        jTree1.addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener() {
            public void treeWillCollapse(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {
            }
            public void treeWillExpand(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {
                jTree1TreeWillExpand(evt);
            }
        });
        jTree1.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                jTree1ValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(jTree1);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    /**
     * The model asks allowsChildren, so leaves are marked with setAllowsChildren(false); folders
     * get an empty placeholder child so that they show a "+".
     */
    protected void MyInit() {
        DefaultMutableTreeNode Root = new DefaultMutableTreeNode("Computer");
        jTree1.setModel(new DefaultTreeModel(Root, true));
        for (File F : new DialogOperations().GetRootDirs()) {
            Root.add(FolderNode(F.getPath()));
        }
        ExpandToDefault();
    }

    private DefaultMutableTreeNode FolderNode(String Name) {
        DefaultMutableTreeNode Node = new DefaultMutableTreeNode(Name);
        Node.add(new DefaultMutableTreeNode(""));
        return Node;
    }

    /**
     * Walks the tree down the names of InstallDir, adding the folders on the way, and puts the
     * jar node with its firmware files in the install folder.
     */
    protected void ExpandToDefault() {
        DialogOperations Dlg = new DialogOperations();
        DefaultTreeModel model = (DefaultTreeModel) jTree1.getModel();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) model.getRoot();

        for (String Name : Dlg.GetNodeNamesFromPath(InstallDir)) {
            // Root names keep their separator ("/"); folder names lose it ("tools/" is "tools").
            String Trimmed = (Name.length() > 1 && Name.endsWith("/")) ? Name.substring(0, Name.length() - 1) : Name;
            DefaultMutableTreeNode Child = null;
            for (int i = 0; i < node.getChildCount(); i++) {
                DefaultMutableTreeNode Candidate = (DefaultMutableTreeNode) node.getChildAt(i);
                if (Trimmed.equals(Candidate.getUserObject())) {
                    Child = Candidate;
                }
            }
            if (Child == null) {
                node.removeAllChildren();
                Child = FolderNode(Trimmed);
                node.add(Child);
            }
            node = Child;
        }

        node.removeAllChildren();
        JarNode = new DefaultMutableTreeNode(JarName);
        node.add(JarNode);
        String[] FWFiles = Dlg.GetJarFileFiles(InstallDir + "/" + JarName, JarSubDir, FWPrefix, FWSuffix);
        if (FWFiles != null) {
            for (String S : FWFiles) {
                JarNode.add(new DefaultMutableTreeNode(S, false));
            }
        }
        model.reload();

        TreePath TPath = new TreePath(JarNode.getPath());
        jTree1.expandPath(TPath);
        jTree1.setSelectionPath(TPath);
        jTree1.scrollPathToVisible(TPath);
    }

    private void jTree1TreeWillExpand(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {
        DefaultMutableTreeNode SelNode = (DefaultMutableTreeNode) evt.getPath().getLastPathComponent();
        // Only folders that still hold their placeholder are listed; the jar node is filled already.
        if (SelNode.getChildCount() == 1 && "".equals(((DefaultMutableTreeNode) SelNode.getFirstChild()).getUserObject())) {
            SelNode.removeAllChildren();
            DialogOperations Dlg = new DialogOperations();
            File[] Files = Dlg.GetContainedFiles(Dlg.GetTreeNodeFullPath(SelNode), DialogOperations.FileTypes.DirAndFile, FWPrefix, FWSuffix, JarName);
            if (Files != null) {
                for (File F : Files) {
                    SelNode.add(F.isDirectory() ? FolderNode(F.getName()) : new DefaultMutableTreeNode(F.getName(), false));
                }
            }
            ((DefaultTreeModel) jTree1.getModel()).reload(SelNode);
        }
    }

    private void jTree1ValueChanged(javax.swing.event.TreeSelectionEvent evt) {
        DefaultMutableTreeNode SelNode = (DefaultMutableTreeNode) jTree1.getLastSelectedPathComponent();
        DownloadPath = null;
        if (SelNode != null && !SelNode.getAllowsChildren()) {
            if (SelNode.getParent() == JarNode) {
                // A file in the jar: the jar's path, then its path inside the jar.
                DownloadPath = InstallDir + "/" + JarName + "/" + ((JarSubDir != null) ? JarSubDir + "/" : "") + SelNode.getUserObject();
            } else {
                DownloadPath = new DialogOperations().GetTreeNodeFullPath(SelNode);
            }
        }
    }

    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTree jTree1;
}

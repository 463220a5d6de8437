/*
 * Launches the program once for the whole test run on a fresh temporary folder tree, and gives
 * tests helpers that find and drive its Swing windows. start writes a settings file, a tool
 * description and a firmware jar, points system properties at the folders, launches the
 * application and waits for the main frame. The folders and the view are static and shared by
 * every test class, so state left by one test is seen by the next. menu queues a click and
 * returns; window, dialog and waitFor then poll until the expected window shows, failing after 20
 * seconds.
 */
package lorvatra;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.application.Application;

/**
 * Starts the program once per test run, as the README start command does, on folders made for
 * the tests, and finds and drives its windows.
 */
public class ProgramFixture {
    /**
     * Null until the first start; mkdir and the tests build paths under root.
     */
    static File root, home, card, tools, reports;
    private static LorvaTraView view;

    /**
     * Synchronized and guarded by the cached view, so only the first call creates folders and
     * launches; later calls return the same view.
     */
    public static synchronized LorvaTraView start() throws Exception {
        if (view == null) {
            root = Files.createTempDirectory("lorvatra").toFile();
            home = mkdir("home");
            card = mkdir("card");
            tools = mkdir("tools");
            reports = mkdir("reports");
            // Written in properties syntax, where a backslash keeps a space in a key; the reports
            // path sends generated reports to the test folder.
            Files.writeString(new File(home, LorvaTraApp.SETTINGS_FILE).toPath(), "Generate\\ Reports=true\nReports.path="
                    + reports.getPath() + "\ntotal\\ count=50\npass\\ count=45\nfail\\ count=5\n");
            // Describes a firmware exec in PM3.jar: files under fw matching pm3, digits and .mjc,
            // offered for device TB10F2.
            Files.writeString(new File(tools, "PM3.toolMediator").toPath(), "<tex:tex xmlns:tex=\"http://crownking/tex\">\n"
                    + "<tex:execdesc tex:descid=\"fw\" tex:jarfile=\"PM3.jar\" tex:jarpath=\"fw\" tex:fileregexp=\"pm3[0-9]*\\.mjc\"/>\n"
                    + "<tex:lookuptable><tex:devicerecord tex:device=\"TB10F2\"><tex:exec tex:param=\"fw\" tex:descid=\"fw\"/>"
                    + "</tex:devicerecord></tex:lookuptable>\n</tex:tex>\n");
            try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(tools, "PM3.jar")))) {
                // Each entry holds its own name as bytes; only the first two are under fw and
                // match the pattern, so the rest show what the browser leaves out.
                for (String name : new String[]{"fw/pm3001.mjc", "fw/pm3002.mjc", "fw/readme.txt", "fw/old/pm3000.mjc", "other/pm3009.mjc"}) {
                    jar.putNextEntry(new JarEntry(name));
                    jar.write(name.getBytes());
                    jar.closeEntry();
                }
            }
            // Set before launch so the application uses the test folders, its settings file
            // included.
            System.setProperty("user.home", home.getPath());
            System.setProperty("programmer.tool", "PM3");
            System.setProperty("programmer.card", card.getPath());
            System.setProperty("programmer.tools", tools.getPath());
            Application.launch(LorvaTraApp.class, new String[0]);
            // Launch returns before the window shows, so the frame named mainFrame is polled for.
            waitFor(() -> {
                for (Frame frame : Frame.getFrames()) {
                    if (frame.isShowing() && "mainFrame".equals(frame.getName())) {
                        return true;
                    }
                }
                return false;
            }, "the main window");
            view = LorvaTraApp.getApplication().getView();
        }
        return view;
    }

    /**
     * Returns the folder whether it was just made or already there; root must be set by start
     * first.
     */
    static File mkdir(String path) {
        File dir = new File(root, path);
        dir.mkdirs();
        return dir;
    }

    /** An environment folder NAME with NAME.pm3 and a program image of the given size. */
    static File environment(File parent, String name, String device, String description, int imageSize) throws Exception {
        File dir = new File(parent, name);
        dir.mkdirs();
        // NAME.pm3 names the device and description and points to NAME.sqtp; NAME.bin holds
        // imageSize bytes.
        Files.writeString(new File(dir, name + ".pm3").toPath(), "device=" + device + "\ndescription=" + description
                + "\nsqtp.file=" + name + ".sqtp\nsqtp.use=true\ntool.memories.eeprom=true\ntool.voltage.vdd=4.75\n");
        byte[] image = new byte[imageSize];
        for (int i = 0; i < image.length; i++) {
            // A repeating pattern that differs by name: for "env1" (length 4, '1' is 49), byte 2
            // is 2 * 4 + 49 = 57; the name needs at least four characters.
            image[i] = (byte) (i % 13 * name.length() + name.charAt(3));
        }
        Files.write(new File(dir, name + ".bin").toPath(), image);
        return new File(dir, name + ".pm3");
    }

    static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        // Polls every 50 ms for up to 20 seconds, then fails with an AssertionError naming what
        // was awaited.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    static void onEdt(Runnable action) throws Exception {
        // Blocks until the action has run on the event thread; SwingUtilities.invokeAndWait throws
        // an Error if called on the event thread itself.
        SwingUtilities.invokeAndWait(action);
    }

    /** The component of that name inside the container, menus included. */
    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Container container, String name) {
        // A JMenu keeps its items in its popup, so getMenuComponents is searched instead of its
        // own children; the search is depth first, returns the first match, and gives null if
        // none.
        Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents();
        for (Component child : children) {
            if (name.equals(child.getName())) {
                return (T) child;
            }
            if (child instanceof Container) {
                T found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first component of that type inside the container. */
    static <T extends Component> T first(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            // Searches each child's subtree before moving to the next sibling.
            if (child instanceof Container && first((Container) child, type) != null) {
                return first((Container) child, type);
            }
        }
        return null;
    }

    static AbstractButton button(Container container, String text) {
        for (Component child : container.getComponents()) {
            // Matches the exact button text, depth first; null if none.
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton found = button((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses a menu item of the main window later on the event thread, as a user would. */
    static void menu(String itemName) throws Exception {
        JMenuItem item = find(view.getFrame().getJMenuBar(), itemName);
        // Queued rather than run, so a modal dialog the item opens cannot block the test thread;
        // start must have run, since view is read.
        SwingUtilities.invokeLater(item::doClick);
    }

    /** The showing window of that type, waiting for it. */
    static <T extends Window> T window(Class<T> type) throws InterruptedException {
        // A one-element array holds the result because the lambda cannot assign a local; the first
        // showing window of the type in Window.getWindows order wins.
        Window[] found = new Window[1];
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    found[0] = window;
                    return true;
                }
            }
            return false;
        }, "a " + type.getSimpleName());
        return type.cast(found[0]);
    }

    /** The showing dialog with that title, waiting for it. */
    static java.awt.Dialog dialog(String title) throws InterruptedException {
        java.awt.Dialog[] found = new java.awt.Dialog[1];
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof java.awt.Dialog && window.isShowing() && title.equals(((java.awt.Dialog) window).getTitle())) {
                    found[0] = (java.awt.Dialog) window;
                    return true;
                }
            }
            return false;
        }, "the dialog " + title);
        return found[0];
    }

    /** Expands the tree down the node names, waiting for each level, and selects the last. */
    static void select(JTree tree, String... names) throws Exception {
        // Starts at the model root; with no names the root itself is selected.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (String name : names) {
            DefaultMutableTreeNode parent = node;
            // Each level is expanded first so its children get listed before they are searched.
            onEdt(() -> tree.expandPath(new TreePath(parent.getPath())));
            DefaultMutableTreeNode[] child = new DefaultMutableTreeNode[1];
            waitFor(() -> {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    DefaultMutableTreeNode candidate = (DefaultMutableTreeNode) parent.getChildAt(i);
                    if (name.equals(candidate.getUserObject())) {
                        child[0] = candidate;
                        return true;
                    }
                }
                return false;
            }, "the tree node " + name);
            node = child[0];
            // card folders are listed on a worker thread that disables the tree until it is done
            Thread.sleep(300);
            waitFor(tree::isEnabled, "the tree listing");
        }
        DefaultMutableTreeNode last = node;
        onEdt(() -> tree.setSelectionPath(new TreePath(last.getPath())));
    }

    /**
     * Unlike Runnable, lets the opening step throw checked exceptions.
     */
    interface Action {
        void run() throws Exception;
    }

    /** Opens an environment browser and selects the path in its tree. */
    static PM3EnvironmentBrowser browse(Action open, String... path) throws Exception {
        // Runs on the test thread, so the opener must return without waiting for the browser, as
        // menu does.
        open.run();
        PM3EnvironmentBrowser browser = window(PM3EnvironmentBrowser.class);
        select(find(browser, "jTree1"), path);
        return browser;
    }

    /** The tree names of a local file: the root "/", then each folder. */
    static String[] treePath(File file) {
        // Drops the leading slash and splits on "/": "/tmp/a/b" gives "/", "tmp", "a", "b".
        String[] parts = file.getAbsolutePath().substring(1).split("/");
        String[] names = new String[parts.length + 1];
        names[0] = "/";
        System.arraycopy(parts, 0, names, 1, parts.length);
        return names;
    }
}

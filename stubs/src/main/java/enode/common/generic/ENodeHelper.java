// Stand-in for the host platform API: small helpers the host offers its modules (dialog closing,
// spinners, file choosing, MD5, file names, log events).
package enode.common.generic;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.DefaultFormatter;

import enode.common.events.ENodeModuleEvent;
import enode.common.events.ENodeModuleLogEvent;
import enode.common.interfac.IENodeModule;

public class ENodeHelper {

    private ENodeHelper() {
    }

    /** The escape key closes the dialog through a WINDOW_CLOSING event. */
    public static void addEscapeCloseOperation(final JDialog dialog) {
        JComponent root = dialog.getRootPane();
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "enodeClose");
        root.getActionMap().put("enodeClose", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                requestClose(dialog);
            }
        });
    }

    /** The button closes the window through a WINDOW_CLOSING event, so the window's own rule applies. */
    public static void addCloseOperation(AbstractButton button, final Window window) {
        button.addActionListener(e -> requestClose(window));
    }

    private static void requestClose(Window window) {
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
    }

    /**
     * Gives the spinner a number model from min to max by step, keeping its current Integer value
     * (clamped into the bounds).
     *
     * @param editable whether the value may be typed into the spinner's text field
     * @param commitWhileTyping whether a valid typed value is taken at once, not only on enter
     */
    public static void setSpinnerModelValues(JSpinner spinner, int min, int max, int step,
            boolean editable, boolean commitWhileTyping) {
        int value = ((Number) spinner.getValue()).intValue();
        value = Math.max(min, Math.min(max, value));
        spinner.setModel(new SpinnerNumberModel(value, min, max, step));
        JFormattedTextField field = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
        field.setEditable(editable);
        if (field.getFormatter() instanceof DefaultFormatter) {
            ((DefaultFormatter) field.getFormatter()).setCommitsOnValidEdit(commitWhileTyping);
        }
    }

    /**
     * Installs key handling on the spinner's text field: on enter a typed number outside
     * [min, max] is replaced by the nearest bound and taken as the value. The IOException is part
     * of the host's signature; this stand-in does not throw it.
     */
    public static void JSpinnerKeyListener(final JSpinner spinner, final int min, final int max) throws IOException {
        final JFormattedTextField field = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() != KeyEvent.VK_ENTER) {
                    return;
                }
                try {
                    long typed = Long.parseLong(field.getText().replaceAll("[^0-9-]", ""));
                    Integer value = (int) Math.max(min, Math.min(max, typed));
                    spinner.setValue(value);
                    field.setValue(value);
                } catch (NumberFormatException ex) {
                    field.setValue(spinner.getValue());
                }
            }
        });
    }

    /** The focused JFrame, else the first visible one, else null. */
    public static JFrame getActiveFrame() {
        JFrame firstVisible = null;
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof JFrame) {
                if (frame.isFocused()) {
                    return (JFrame) frame;
                }
                if (firstVisible == null && frame.isVisible()) {
                    firstVisible = (JFrame) frame;
                }
            }
        }
        return firstVisible;
    }

    public static ENodeModuleEvent newLogEvent(IENodeModule source, Level level, String message, Throwable thrown) {
        return new ENodeModuleLogEvent(source, level, message, thrown);
    }

    /** Replaces every character that is not allowed in a file name with '_'. */
    public static String generateValidFilenameString(String text) {
        return text.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    /** The MD5 digest of the file's bytes, as lower-case hex. */
    public static String getMD5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    /** One item's toString() a line, at most maxLines items; a last line "..." when there are more. */
    public static String listToLines(Collection<?> items, int maxLines) {
        StringBuilder text = new StringBuilder();
        int count = 0;
        for (Object item : items) {
            if (count > 0) {
                text.append('\n');
            }
            if (count == maxLines) {
                text.append("...");
                break;
            }
            text.append(item);
            count++;
        }
        return text.toString();
    }

    private static final java.util.Deque<File> presetFiles = new java.util.ArrayDeque<>();

    /** For headless runs: the next selectFile calls return these files, in order, without a dialog. */
    public static void presetSelectedFile(File file) {
        presetFiles.add(file);
    }

    /**
     * Lets the user choose a file of the given extensions; null when cancelled.
     *
     * @param saveDialog a save dialog instead of an open dialog
     * @param currentDirectory the folder shown first, or null for the default
     * @param selectedFile the file selected first, or null
     * @param mustExist ask again until the chosen file exists
     * @param title the dialog title, or null for the default
     * @param approveText the approve button text, or null for the default
     */
    public static File selectFile(Component parent, boolean saveDialog, File currentDirectory, File selectedFile,
            boolean mustExist, String title, String approveText, String filterDescription, String[] extensions) {
        if (!presetFiles.isEmpty()) {
            return presetFiles.poll();
        }
        JFileChooser chooser = new JFileChooser(currentDirectory);
        chooser.setDialogType(saveDialog ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
        if (selectedFile != null) {
            chooser.setSelectedFile(selectedFile);
        }
        if (title != null) {
            chooser.setDialogTitle(title);
        }
        chooser.setFileFilter(new FileNameExtensionFilter(filterDescription, extensions));
        while (chooser.showDialog(parent, approveText) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            if (!mustExist || file.exists()) {
                return file;
            }
            JOptionPane.showMessageDialog(parent, file + " does not exist.", chooser.getDialogTitle(),
                    JOptionPane.ERROR_MESSAGE);
        }
        return null;
    }
}

/*
 * Shows a document-modal dialog with a message, an optional note, a progress bar and a cancel
 * button that follows a SwingWorker until it finishes. The worker is attached with setSwingWorker,
 * which registers a property listener; progress events move the bar from indeterminate to 0 to
 * 100, and a progress of 100 or the DONE state closes the dialog. Closes from the window frame and
 * from cancelAndClose both arrive as WINDOW_CLOSING events handled by processWindowClosing. That
 * method either cancels the worker or refuses to close, depending on allowCancel.
 */
package iec61850;

import enode.common.generic.ENodeHelper;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * Modal dialog showing the progress of a SwingWorker, with an optional cancel
 * button.
 */
public class ENodeProgressMonitor extends JDialog {

  /**
   * Defaults to true; setAllowCancel keeps this flag and the cancel button's enabled state in
   * step.
   */
  private boolean allowCancel = true;
  /**
   * Null until setSwingWorker receives a non-null worker.
   */
  private SwingWorker swingWorker;

  public ENodeProgressMonitor(Window parent, String dialogTitle, String persistantMessage, String note) {
    super(parent);
    initComponents();
    jButtonCancel.setText("Cancel");

    // Set texts
    setTitle(dialogTitle);
    jLabelMessage.setText(persistantMessage);
    // A null note hides the label, and setNote later changes its text without making it visible
    // again.
    if (note == null) {
      jLabelNote.setVisible(false);
    } else {
      jLabelNote.setText(note);
    }

    ENodeHelper.addEscapeCloseOperation(this);
    ENodeHelper.addCloseOperation(jButtonCancel, this);
    // Overrides the DISPOSE_ON_CLOSE set in initComponents, so a frame close only reaches the
    // listener below, which decides whether to dispose.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent we) {
        processWindowClosing();
      }
    });
  }

  public JProgressBar getProgressBar() {
    return jProgressBar;
  }

  public SwingWorker getSwingWorker() {
    return swingWorker;
  }

  public ENodeProgressMonitor setSwingWorker(SwingWorker swingWorker, boolean execute) {
    if (swingWorker != null) {
      this.swingWorker = swingWorker;
      // Removing before adding keeps the listener registered once when the same worker is passed
      // again, so each event is handled once.
      swingWorker.removePropertyChangeListener(propertyChangeListenerSwingWorker);
      swingWorker.addPropertyChangeListener(propertyChangeListenerSwingWorker);
      if (execute) {
        executeSwingWorker();
      }
    }
    return this;
  }

  /**
   * Sets the dialog visible, and also leaves it disappear if the swingworker
   * has already finished, e.g. by calling the final done().
   */
  public void setVisibleAndExecute() {
    // A SwingWorker runs its background work only once, so calling this after
    // setSwingWorker(worker, true) does not start it a second time.
    executeSwingWorker();
    if (!swingWorker.isDone()) {
      setLocationRelativeTo(getOwner());  //center
      setVisible(true);  //(modal, stays here until the dialog is closed)
      if (swingWorker.isDone()) {
        cancelAndClose();  //it was done too fast
      }
    }
  }

  public void setNote(String note) {
    jLabelNote.setText(note);
    revalidate();
    repaint();
  }

  public String getNote() {
    return jLabelNote.getText();
  }
  private final PropertyChangeListener propertyChangeListenerSwingWorker = (PropertyChangeEvent pce) -> {
    if ("progress".equals(pce.getPropertyName())) {

      // The first progress event switches from the indeterminate bar to 0 to 100; a progress of
      // 100 closes the dialog without cancelling the worker.
      getProgressBar().setIndeterminate(false);
      getProgressBar().setMinimum(0);
      getProgressBar().setMaximum(100);
      // SwingWorker progress lies between 0 and 100, so a value of 45 shows the bar at 45 percent.
      getProgressBar().setValue((Integer) pce.getNewValue());
      if (100 == (Integer) pce.getNewValue()) {

        cancelAndClose();
      }
    } else if ("state".equals(pce.getPropertyName()) && SwingWorker.StateValue.DONE.equals(pce.getNewValue())) {
      // A close that was refused while the worker was still running is repeated once it is done.
      cancelAndClose();
    }
  };

  public ENodeProgressMonitor executeSwingWorker() {
    if (swingWorker != null) {
      // The bar stays indeterminate until the worker publishes its first progress event.
      getProgressBar().setIndeterminate(true);
      swingWorker.execute();
    }
    return this;
  }

  public ENodeProgressMonitor setAllowCancel(boolean allowCancel) {
    this.allowCancel = allowCancel;
    this.jButtonCancel.setEnabled(allowCancel);
    return this;
  }

  private void processWindowClosing() {
    if (allowCancel) {

      if (swingWorker != null && swingWorker.getProgress() < 100) {
        // With cancel allowed a worker that has not reported 100 is interrupted and the dialog
        // always closes; without it the dialog closes only once the worker is done.
        swingWorker.cancel(true);
      }
      dispose();
    } else {
      // With cancel disallowed and no worker, a close request leaves the dialog open.
      if (swingWorker == null) {
        return;
      }
      if (swingWorker.isDone()) {
        this.dispose();
      }
    }
  }

  /**
   * Requests closing of the dialog, which cancels the swingWorker if cancelling
   * is allowed.
   */
  public void cancelAndClose() {
    // The event goes through the window listener, so the same allowCancel rules apply as for a
    // frame close; with cancel disallowed and the worker still running, nothing closes.
    dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
  }

  /**
   * This also removes the listener added in the constructor, so later WINDOW_CLOSING events,
   * including those from cancelAndClose, no longer dispose the dialog.
   */
  public void removeWindowListeners() {
    WindowListener[] windowListeners = this.getWindowListeners();
    for (int i = windowListeners.length - 1; i >= 0; i--) {
      this.removeWindowListener(windowListeners[i]);
    }
  }

  private void initComponents() {

    jLabelMessage = new javax.swing.JLabel();
    jLabelNote = new javax.swing.JLabel();
    jProgressBar = new javax.swing.JProgressBar();
    jButtonCancel = new javax.swing.JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    // Document modality blocks input to the owner's windows, and setVisible(true) does not return
    // until the dialog is disposed.
    setModalityType(java.awt.Dialog.ModalityType.DOCUMENT_MODAL);

    jLabelMessage.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
    jLabelMessage.setText("Persistant Message");

    jLabelNote.setText("Note");

    jButtonCancel.setText("Cancel");
    jButtonCancel.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addGap(0, 0, Short.MAX_VALUE)
        .addComponent(jButtonCancel)
        .addGap(0, 0, Short.MAX_VALUE))
        .addComponent(jProgressBar, javax.swing.GroupLayout.DEFAULT_SIZE, 372, Short.MAX_VALUE)
        .addGroup(layout.createSequentialGroup()
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(jLabelMessage)
        .addComponent(jLabelNote))
        .addGap(0, 0, Short.MAX_VALUE)))
        .addContainerGap())
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jLabelMessage)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addComponent(jLabelNote)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addComponent(jButtonCancel)
        .addContainerGap())
    );

    pack();
  }
  private javax.swing.JButton jButtonCancel;
  private javax.swing.JLabel jLabelMessage;
  private javax.swing.JLabel jLabelNote;
  private javax.swing.JProgressBar jProgressBar;
}

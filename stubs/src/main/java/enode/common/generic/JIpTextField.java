// Stand-in for the host platform API: the text field the host uses for a dotted IP address.
package enode.common.generic;

import javax.swing.JTextField;

public class JIpTextField extends JTextField {
}

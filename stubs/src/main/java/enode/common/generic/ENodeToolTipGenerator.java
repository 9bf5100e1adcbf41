// Stand-in for the host platform API: builds the tooltip text telling what a field needs,
// e.g. "Tag must be set" or "Timeout must be set (1000 to 60000)".
package enode.common.generic;

public class ENodeToolTipGenerator {

    private String messageBefore;
    private Integer min;
    private Integer max;

    public void setMessageBefore(String messageBefore) {
        this.messageBefore = messageBefore;
    }

    /** Either bound may be null (no bound). */
    public void setRange(Integer min, Integer max) {
        this.min = min;
        this.max = max;
    }

    /** Empty only when nothing was set. */
    public String generateTooltipString() {
        if (messageBefore == null && min == null && max == null) {
            return "";
        }
        String text = (messageBefore == null ? "Value" : messageBefore) + " must be set";
        return min == null && max == null ? text
                : text + " (" + (min == null ? "" : min) + " to " + (max == null ? "" : max) + ")";
    }
}

package mivira;

import enode.common.datapoint.ENodeDataPointDataType;
import enode.common.datapoint.ENodeDataPointExchangeType;
import enode.common.generic.ENodeLocaliser;
import enode.common.generic.ENodeToolTipGenerator;

import java.util.ResourceBundle;

import org.w3c.dom.Element;

/**
 * Enumeration used in TableModel
 */
public enum EnumTableColumns61850 {
    TAG,
    DESCRIPTION,
    DATA_TYPE,
    EXCHANGE_TYPE,
    MAP_OFFSET,;

    /**
     * Cached once so callers and fromOrdinal() don't clone the array each time.
     */
    public static final EnumTableColumns61850[] values = EnumTableColumns61850.values();



    /**
     * Get the Column title
     */
    public String getTitle() {
        String value;
        switch (this) {
            case TAG:           value = ENodeLocaliser.getInterfaceBundle().getString("Tag"); break;
            case DESCRIPTION:   value = ENodeLocaliser.getInterfaceBundle().getString("Description"); break;
            case DATA_TYPE:     value = ENodeLocaliser.getInterfaceBundle().getString("SCLDataType"); break;
            case EXCHANGE_TYPE: value = ENodeDataPointExchangeType.getTitle(); break;
            case MAP_OFFSET:   value = ENodeLocaliser.getInterfaceBundle().getString("MapOffset"); break;
            default:
                value = this.toString();
                break;
        }
        return value;
    }

    /**
     * Get the Column tooltip
     */
    public String getToolTip(boolean isClient) {
        // Tooltip strings come from the 61850 bundle whatever isClient is; MAP_OFFSET has no entry
        // and shows its name.
        ResourceBundle bundle = ResourceBundle.getBundle("iec61850/resources/BundleIEC61850");
        String tipString = "";

        switch (this) {
            case TAG:   tipString = bundle.getString("ENodeModule61850ClientTabPanel.jTable.toolTipText.TAG"); break;
            case DESCRIPTION:   tipString = bundle.getString("ENodeModule61850ClientTabPanel.jTable.toolTipText.DESCRIPTION"); break;
            case DATA_TYPE:     tipString = bundle.getString("ENodeModule61850ClientTabPanel.jTable.toolTipText.DATA_TYPE"); break;
            case EXCHANGE_TYPE: tipString = bundle.getString("ENodeModule61850ClientTabPanel.jTable.toolTipText.EXCHANGE_TYPE"); break;
            default:
                tipString = name();
                break;
        }

        return tipString;
    }

    /**
     * Get the class of the column
     * @return
     */
    public Class getColumnClass() {
        switch (this) {
            case TAG:
                return String.class;
            case DESCRIPTION:
                return String.class;
            case DATA_TYPE:
                return ENodeDataPointDataType.class;
            case EXCHANGE_TYPE:
                return ENodeDataPointExchangeType.class;
            case MAP_OFFSET:
                return String.class;
        }
        return Object.class;
    }

    /**
     * Is column displayed
     *
     * @param tableAttributes
     * @return true if the column is displayed
     */
    public boolean isDisplayed(ENodeTableAttributes61850 tableAttributes) {
        // DESCRIPTION is never displayed but is still saved, loaded and checked for completeness.
        return this != DESCRIPTION;
    }

    /**
     * Column value is required
     * @param row
     * @return true if the column value must not be empty
     */
    public boolean isRequired(ENodeTableRowInformation61850 row) {
        // Every column is required, so every value must be non-null and of the column class.
        return true;
    }

    /**
     * Valid column value
     *
     * @param value
     * @param row
     * @return true if the column value is a valid value (e.g. instance of column Class, range, (and so on))
     */
    public boolean isValidValue(Object value, ENodeTableRowInformation61850 row) {
        boolean isValid = true;
        if (isRequired(row)) {
            // A null value fails isInstance and is therefore invalid.
            if (getColumnClass().isInstance(value)) {
                // Extend Number class for (maybe) range control
                if (Number.class.isAssignableFrom(getColumnClass())) {
                    Number nValue = (Number) value;
                    // check range
                    isValid &= ((minValue()==null)||(nValue.doubleValue()>=minValue().doubleValue()));
                    isValid &= ((maxValue()==null)||(nValue.doubleValue()<=maxValue().doubleValue()));
                }
            } else {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Number range
     */
    public Number minValue() {
        switch (this) {
            default: return null;
        }
    }
    public Number maxValue() {
        switch (this) {
            default: return null;
        }
    }

    /**
     * Check the completeness of the value
     *
     * @param row
     * @return true is complete
     */
    public boolean isComplete(ENodeTableRowInformation61850 row) {
       return isCompleteMessage(row).isEmpty();
    }
    /**
     * Check completeness: is required and value is assigned
     *
     * @param row
     * @return an empty message if complete
     */
    public String isCompleteMessage(ENodeTableRowInformation61850 row) {
        boolean isComplete;
        if (isRequired(row)) {
            Object value = row.get(this);
            // Check null value: a value is mandatory
            if (value == null) {
                isComplete = false;
            } else {
                isComplete = true;
            }
        } else {
            isComplete = true;
        }
        String message;
        if (isComplete) {
            message = "";
        } else {
            ENodeToolTipGenerator tooltipGenerator = new ENodeToolTipGenerator();
            tooltipGenerator.setMessageBefore(getTitle());
            // Ranges are null for all columns, so the message carries only the column title.
            tooltipGenerator.setRange(minValue()==null?null:minValue().intValue(), maxValue()==null?null:maxValue().intValue());
            message = tooltipGenerator.generateTooltipString();
        }
        return message;
    }

    /**
     * Save the column
     *
     * @param element
     * @param value
     */
    public void saveInto(Element element, Object value) {
        final String string;
        switch (this) {
            case TAG:           string = (String) value; break;
            case DESCRIPTION:   string = (String) value; break;
            // Throws ClassCastException on a null enum value.
            case DATA_TYPE:     string = ((Enum)value).name(); break;
            case EXCHANGE_TYPE: string = ((Enum)value).name(); break;
            case MAP_OFFSET: string = (String) value; break;
            default:
                // Unreachable while every constant has a case; a new constant must be added here.
                throw new RuntimeException("invalid value for "+this+" = " + value);
        }
        element.setAttribute(name(), string);
    }

    /**
     * Load the column
     * @param element
     * @return the column value
     */
    public Object loadFrom(Element element) {
        String stringValue = element.getAttribute(name());
        Class columnClass = getColumnClass();
        final Object value;
        if (columnClass == String.class) {
            value = stringValue;
        } else
        if (columnClass == Integer.class) {
            value = stringValue.isEmpty()? null : Integer.valueOf(stringValue);
        } else
        if (columnClass.isEnum()) {
            // A missing attribute gives "", which makes Enum.valueOf throw
            // IllegalArgumentException.
            value = Enum.valueOf(columnClass, stringValue);
        } else {
            throw new RuntimeException("unable to load " + this.name() + " = " + stringValue);
        }
        return value;
    }


    /**
     * Gets an instance of EnumTableColumns61850 from a column position among all table columns
     *
     * @param ordinal
     * @return
     */
    public static EnumTableColumns61850 fromOrdinal(int ordinal) {
        // Ordinal follows declaration order; an index outside 0..4 throws
        // ArrayIndexOutOfBoundsException.
        return values[ordinal];
    }
}

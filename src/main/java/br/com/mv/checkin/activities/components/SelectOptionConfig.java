/*
 * Holds the settings for a selection list as a Serializable bean: a title, a hint, the names of
 * the id and label variables, optional instructions, an optional active-item key and an
 * inactive-message property. The constructors set only the first four or five values, and the rest
 * stay null until their setters run.
 */
package br.com.mv.checkin.activities.components;

import java.io.Serializable;

public class SelectOptionConfig implements Serializable {
    private String title;
    private String hint;
    private String idVariable;
    private String labelVariable;
    private String instructions;
    /**
     * Two-element pair when set through setActiveProperty: index 0 is the key and index 1 is the
     * value that counts as positive. setActiveItemKey stores any array as given, with no length
     * check.
     */
    private String[] activeItemKey;
    private String inactiveMessageProp;

    public SelectOptionConfig() {
    }

    /**
     * Leaves instructions, activeItemKey and inactiveMessageProp null.
     */
    public SelectOptionConfig(String title, String hint, String idVariable, String labelVariable) {
        this.title = title;
        this.hint = hint;
        this.idVariable = idVariable;
        this.labelVariable = labelVariable;
    }

    public SelectOptionConfig(String title, String hint, String idVariable, String labelVariable, String instructions) {
        this.title = title;
        this.hint = hint;
        this.idVariable = idVariable;
        this.labelVariable = labelVariable;
        this.instructions = instructions;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getIdVariable() {
        return idVariable;
    }

    public void setIdVariable(String idVariable) {
        this.idVariable = idVariable;
    }

    public String getLabelVariable() {
        return labelVariable;
    }

    public void setLabelVariable(String labelVariable) {
        this.labelVariable = labelVariable;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    /**
     * Returns the stored array reference itself. It is null until setActiveProperty or
     * setActiveItemKey runs.
     */
    public String[] getActiveItemKey() {
        return activeItemKey;
    }

    /**
     * Packs the two arguments into a new array. For example, ("status", "A") stores {"status",
     * "A"}.
     */
    public void setActiveProperty(String activeItemKey, String positiveValue) {
        this.activeItemKey = new String[] {activeItemKey, positiveValue};
    }

    public void setActiveItemKey(String[] activeItemKey) {
        this.activeItemKey = activeItemKey;
    }

    public String getInactiveMessageProp() {
        return inactiveMessageProp;
    }

    public void setInactiveMessageProp(String inactiveMessageProp) {
        this.inactiveMessageProp = inactiveMessageProp;
    }
}

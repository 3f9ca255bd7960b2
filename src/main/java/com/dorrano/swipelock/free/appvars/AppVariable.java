package com.dorrano.swipelock.free.appvars;

/**
 * One app_variables row: name maps to var_name (primary key, not null), value to var_value
 * (nullable).
 */
public class AppVariable {

    private String name;

    private String value;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * This constructor is used by Room
     */
    public AppVariable() {}

    /**
     * Constructor used to create new variable
     * @param name Variable name
     * @param value Variable value
     */
    public AppVariable(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        // Example: name "swipes_count", value "3" gives "var_name=swipes_count; var_value=3".
        return "var_name=" + this.name + "; var_value=" + this.value;
    }
}

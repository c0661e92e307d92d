package de.ixlerel.rel.scrmd.tr.helperclasses;

import android.database.DatabaseUtils;

/**
 * One row of the Profiles table: name, description and colour.
 */
public class Profile {
    private String name;
    private String description;
    private int color;

    public Profile(String name, String description, int color) {
        this.name = name;
        this.description = description;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getColor() {
        return color;
    }

    /**
     * ProfilesDataBaseHelper.exeCommand runs the statement as given, so each text value goes in
     * quoted by sqlEscapeString. The colour is stored as the decimal string of the int.
     *
     * @return the INSERT of this profile into table Profiles
     */
    public String generateSQLInsertStatement() {
        return "INSERT INTO Profiles (name, description, color) VALUES ("
                + DatabaseUtils.sqlEscapeString(name) + ", "
                + DatabaseUtils.sqlEscapeString(description) + ", "
                + DatabaseUtils.sqlEscapeString(String.valueOf(color)) + ");";
    }
}

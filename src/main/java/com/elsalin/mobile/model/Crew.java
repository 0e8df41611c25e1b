/*
 * Holds one person's id, name, role, image and colour as read-only values for the crew lists.
 */
package com.elsalin.mobile.model;

/**
 * A person in a cast or crew list. Fields are set only at construction; there are no setters.
 */
public class Crew {
    private int id;
    private String name;
    private String role;
    private String image;
    /**
     * An int colour handed in by the caller; nothing here checks or derives it.
     */
    private int color;

    public Crew(int id, String name, String role, String image, int color) {
        this.id = id;
        this.name = name;
        this.role = role;
        this.image = image;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getImage() {
        return image;
    }

    public int getColor() {
        return color;
    }
}

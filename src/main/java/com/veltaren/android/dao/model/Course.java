/*
 * Gson model of a course; its id keys the cache rows.
 */
package com.veltaren.android.dao.model;

import java.util.List;

public class Course {

    private Long id;
    private List<Lecture> curriculum;

    public Long getId() {
        return id;
    }
}

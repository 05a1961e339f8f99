/*
 * Caches courses as Gson JSON in SQLite, one row per course id, in two tables: the user's course
 * list and courses stored with their curriculum. setMyCourses replaces the whole list. put
 * overwrites any row with the same id, so saving a course again never duplicates it. Reads turn
 * each row back into a Course.
 */
package com.veltaren.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.dao.model.Course;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CourseModel extends SQLiteOpenHelper {

    private final Gson gson = new Gson();

    @Inject
    public CourseModel(UdemyApplication udemyApplication) {
        // Schema version 1; onCreate runs only when the database file does not exist yet.
        super(udemyApplication, "courses.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE my_course (id INTEGER PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE course_with_curriculum (id INTEGER PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Course> getMyCourses() {
        List<Course> courses = new ArrayList<Course>();
        // There is no ORDER BY, so rows come back in SQLite's scan order.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM my_course", null);
        while (cursor.moveToNext()) {
            courses.add(gson.fromJson(cursor.getString(0), Course.class));
        }
        cursor.close();
        return courses;
    }

    public void setMyCourses(List<Course> courses) {
        // Clears every row first, so courses absent from the new list disappear; an empty list
        // leaves the table empty.
        getWritableDatabase().delete("my_course", null, null);
        for (Course course : courses) {
            put("my_course", course);
        }
    }

    public void setCourseWithCurriculum(Course course) {
        put("course_with_curriculum", course);
    }

    private void put(String table, Course course) {
        ContentValues values = new ContentValues();
        values.put("id", course.getId());
        values.put("json", gson.toJson(course));
        // CONFLICT_REPLACE swaps out an existing row with the same id instead of failing.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}

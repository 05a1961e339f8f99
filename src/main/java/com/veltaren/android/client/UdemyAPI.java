/*
 * Declares the REST endpoints as a Retrofit interface and builds a blocking client for them. Each
 * method returns the response body converted to a model type, except markLectureComplete, which
 * returns the raw Response. Every request passes through an interceptor that adds the
 * Authorization header from the static token at request time, so a token set after the client was
 * built still applies.
 */
package com.veltaren.android.client;

import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.dao.model.MyCoursesRequest;
import com.veltaren.android.dao.model.User;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class UdemyAPI {

    public interface UdemyAPIClient {
        @GET("/users/{id}/fraud")
        User checkFraudUser(@Path("id") Long userId);

        @GET("/users/me")
        User getMe();

        @POST("/users/me/uservoice-sso")
        String postUserVoiceSSO();

        /**
         * Same path as getMyCourses, with a page_size query that limits the first page.
         */
        @GET("/users/me/courses")
        MyCoursesRequest prefetchMyCourses(@Query("page_size") int pageSize);

        @GET("/users/me/courses")
        MyCoursesRequest getMyCourses();

        @GET("/courses/{id}")
        Course getCourseDetails(@Path("id") Long courseId);

        @POST("/users/me/lectures/{id}/completed")
        Response markLectureComplete(@Path("id") Long lectureId, @Query("completed") boolean completed);
    }

    public static UdemyAPIClient createClient(String endpoint) {
        return new RestAdapter.Builder().setEndpoint(endpoint).setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // The token is read on every request rather than captured when the client is
                // built.
                request.addHeader("Authorization", "Bearer " + UdemyAPIConstants.bearerToken);
            }
        }).build().create(UdemyAPIClient.class);
    }
}

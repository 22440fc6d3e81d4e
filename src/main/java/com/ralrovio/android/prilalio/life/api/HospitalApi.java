/*
 * Retrofit declaration of hospital-registration endpoints that walk down a hierarchy. It goes from
 * hospitals to a hospital's rules and departments, then a department's doctors, then a doctor's
 * time slots for a clinic date, and finally order saving. Each level's identifiers are path
 * segments, so a later call needs the ids returned by the earlier ones.
 */
package com.ralrovio.android.prilalio.life.api;

import com.google.gson.JsonArray;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.hospital.DoctorEntity;
import com.ralrovio.android.prilalio.life.model.hospital.DoctorTime;
import com.ralrovio.android.prilalio.life.model.hospital.HospitalEvent;
import com.ralrovio.android.prilalio.life.model.hospital.HospitalSubject;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface HospitalApi {
    @GET("guahao/v1/hospitals")
    Observable<Result<List<HospitalEvent>>> queryHospitals(@QueryMap Map<String, Object> params);

    @GET("guahao/v1/{hospitalId}/configs")
    Observable<Result<JsonArray>> queryRules(@Path("hospitalId") String hospitalId);

    @GET("guahao/v1/{hospitalId}/departments")
    Observable<Result<List<HospitalSubject>>> queryHospitalSubjects(@Path("hospitalId") String hospitalId);

    @GET("guahao/v1/{hospitalId}/{deptCode}/doctors")
    Observable<Result<List<DoctorEntity>>> queryDoctors(@Path("hospitalId") String hospitalId, @Path("deptCode") String deptCode);

    /**
     * Three path ids pick the doctor, while the date and duration are query parameters, and either
     * one left null is omitted from the URL.
     */
    @GET("guahao/v1/{hospitalId}/{deptCode}/{doctorCode}/hids")
    Observable<Result<List<DoctorTime>>> queryDoctorTimes(@Path("hospitalId") String hospitalId, @Path("deptCode") String deptCode, @Path("doctorCode") String doctorCode, @Query("clinicDate") String clinicDate, @Query("clinicDuration") String clinicDuration);

    @POST("guahao/v1/saveOrder")
    Observable<Result<OrderResult>> saveOrder(@Body Map<String, Object> body);
}

/*
 * Declares the server's REST calls as Retrofit methods. Each returns an RxJava Observable that
 * runs its HTTP request when subscribed. Paths are relative, so they resolve against the versioned
 * base URL that JMF_RestfulAdapter builds, and that adapter's client adds cookies and the login
 * token to every call. Requests carry form fields, multipart parts or a raw JSON body. Gson parses
 * most replies into a JsonObject; only the file download returns the raw response stream.
 */
package zenrarex.com.tmfilemanager.network;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

import rx.Observable;

public interface JMF_Interface {

    /**
     * The address goes as a form-encoded field, and the whole reply JSON reaches the subscriber as
     * a JsonObject.
     */
    @FormUrlEncoded
    @POST("user/join/resend")
    Observable<JsonObject> ResendEmail(@Field("email") String email);

    /**
     * PUT and POST on the same user/join path are separate calls, told apart only by the HTTP
     * method. The password and repassword values are sent as given, and nothing here checks that
     * they match.
     */
    @FormUrlEncoded
    @PUT("user/join")
    Observable<JsonObject> Join(@Field("email_code") String email_code,
                                @Field("email") String email,
                                @Field("password") String password,
                                @Field("repassword") String repassword,
                                @Field("name") String name);

    @FormUrlEncoded
    @POST("user/join")
    Observable<JsonObject> JoinAndSendEmailCode(
            @Field("email") String email,
            @Field("email_code") String email_code);

    @FormUrlEncoded
    @POST("auth/login")
    Observable<JsonObject> Login(@Field("email") String email,
                                 @Field("password") String password);

    /**
     * Takes the same fields as Login but posts them to auth/token.
     */
    @FormUrlEncoded
    @POST("auth/token")
    Observable<JsonObject> TokenLogin(@Field("email") String email,
                                 @Field("password") String password);

    @GET("auth/logout")
    Observable<JsonObject> Logout();

    /**
     * The Gson converter serializes the JsonObject as the raw request body, not as form fields.
     */
    @POST("oauth")
    Observable<JsonObject> JoinOAuth(@Body JsonObject jsonObject);

    @GET("auth/resource")
    Observable<JsonObject> CheckToken();

    /**
     * Overload that attaches the given value as an Authorization header on this single request.
     */
    @GET("auth/resource")
    Observable<JsonObject> CheckToken(@Header("Authorization") String authToken);

    @GET("auth/refresh")
    Observable<JsonObject> RefreshToken();

    @GET("user")
    Observable<JsonObject> GetUserInfo();

    @DELETE("user")
    Observable<JsonObject> LeaveMember();

    @FormUrlEncoded
    @PUT("user")
    Observable<JsonObject> ModifyUserInfo(@Field("name") String name);

    /**
     * Each part in the list becomes its own multipart section, so the caller sets each part's name
     * and media type.
     */
    @Multipart
    @PUT("user/profile")
    Observable<JsonObject> UploadProfile(@Part List<MultipartBody.Part> file);

    @FormUrlEncoded
    @POST("user/repassword")
    Observable<JsonObject> FindPassword(@Field("email") String email, @Field("name") String name);

    /**
     * Both ids fill path segments, and every map entry becomes a query parameter, so an empty map
     * sends the bare path.
     */
    @GET("object/{team_id}/{object_id}")
    Observable<JsonObject> GetFolderList(@Path("team_id") String team_id, @Path("object_id") String object_id, @QueryMap Map<String, String> options);

    @GET("object/{team_id}")
    Observable<JsonObject> GetRootPath(@Path("team_id") String team_id);

    /**
     * "./" resolves to the base URL itself: with a base ending in /v08/, the GET goes to that same
     * /v08/ path.
     */
    @GET("./")
    Observable<JsonObject> GetHomeData();

    /**
     * The Java parameter object_id fills the item_id segment, and the other item_id paths below
     * bind it the same way.
     */
    @GET("object_detail/{team_id}/{item_id}")
    Observable<JsonObject> GetFileInfo(@Path("team_id") String team_id, @Path("item_id") String object_id);

    @GET("object/dir/{team_id}/{item_id}")
    Observable<JsonObject> GetFolderInfo(@Path("team_id") String team_id, @Path("item_id") String object_id);

    @GET("object_detail/{team_id}/{item_id}/download")
    @Streaming
    Observable<ResponseBody> Filedownload(@Path("team_id") String team_id, @Path("item_id") String object_id);

    /**
     * Uploads into the object named by item_id, with multipart parts built as for UploadProfile.
     */
    @Multipart
    @POST("object/{team_id}/{item_id}/upload")
    Observable<JsonObject> FileUpload(@Path("team_id") String team_id, @Path("item_id") String object_id, @Part List<MultipartBody.Part> file);

    @FormUrlEncoded
    @PUT("object_detail/{team_id}/{item_id}")
    Observable<JsonObject> ModifyFileName(@Path("team_id") String team_id, @Path("item_id") String object_id, @Field("name") String name);

    @FormUrlEncoded
    @PUT("object/dir/{team_id}/{item_id}")
    Observable<JsonObject> ModifyFolderName(@Path("team_id") String team_id, @Path("item_id") String object_id, @Field("name") String name);

    /**
     * With no team path segment, both the source and target teams travel as fields. PUT moves the
     * object; the POST below copies it.
     */
    @FormUrlEncoded
    @PUT("object_task")
    Observable<JsonObject> MoveOtherTeamFile(@Field("source_team_id") String source_team_id, @Field("source_id") String source_id, @Field("target_team_id") String target_team_id, @Field("target_id") String target_id);

    @FormUrlEncoded
    @POST("object_task")
    Observable<JsonObject> CopyOtherTeamFile(@Field("source_team_id") String source_team_id, @Field("source_id") String source_id, @Field("target_team_id") String target_team_id, @Field("target_id") String target_id);

    @FormUrlEncoded
    @POST("object/{team_id}/{item_id}")
    Observable<JsonObject> CreateFolder(@Path("team_id") String team_id, @Path("item_id") String object_id, @Field("name") String name);

    /**
     * Works within one team, and source_id is sent under the field name object_id. PUT moves and
     * POST copies, as in the cross-team pair above.
     */
    @FormUrlEncoded
    @PUT("object_task/{team_id}")
    Observable<JsonObject> MoveTeamFile(@Path("team_id") String team_id, @Field("object_id") String source_id, @Field("target_id") String target_id);

    @FormUrlEncoded
    @POST("object_task/{team_id}")
    Observable<JsonObject> CopyTeamFile(@Path("team_id") String team_id, @Field("object_id") String source_id, @Field("target_id") String target_id);

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "object_task/{team_id}", hasBody = true)
    Observable<JsonObject> DeleteFile(@Path("team_id") String team_id, @Field("object_id") String object_id);

    @DELETE("object/dir/{team_id}/{item_id}")
    Observable<JsonObject> DeleteFolder(@Path("team_id") String team_id, @Path("item_id") String object_id);

    @GET("trash/{team_id}")
    Observable<JsonObject> GetTrashList(@Path("team_id") String team_id, @QueryMap Map<String, String> options);

    /**
     * objects is a single string field, so the caller builds whatever list format it holds.
     */
    @FormUrlEncoded
    @PUT("trash/{team_id}")
    Observable<JsonObject> TrashRecovery(@Path("team_id") String team_id, @Field("objects") String items);

    /**
     * Uses the same hasBody pattern as DeleteFile, so the objects field can travel with a DELETE.
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "trash/{team_id}", hasBody = true)
    Observable<JsonObject> TrashDelete(@Path("team_id") String team_id, @Field("objects") String items);

    /**
     * All three values are sent unchanged, and the two new passwords are not compared here.
     */
    @FormUrlEncoded
    @PUT("user/password")
    Observable<JsonObject> ChangePassword(@Field("current_password") String current_password,
                                          @Field("new_password") String new_password,
                                          @Field("new_password_match") String new_password_match);

    @GET("team")
    Observable<JsonObject> GetTeamList();

    @FormUrlEncoded
    @POST("team")
    Observable<JsonObject> CreateTeam(@Field("name") String name);

    @DELETE("team/{team_id}")
    Observable<JsonObject> DeleteTeam(@Path("team_id") String team_id);

    @GET("team/{team_id}")
    Observable<JsonObject> GetTeamInfo(@Path("team_id") String team_id);

    /**
     * Retrofit merges both maps into one form body and converts Integer values to strings. A key
     * present in both maps is sent as two fields.
     */
    @FormUrlEncoded
    @PUT("team/{team_id}")
    Observable<JsonObject> ModifyTeamInfo(@Path("team_id") String team_id, @FieldMap Map<String, Integer> value_int, @FieldMap Map<String,String> value_string);

    @GET("team/member/{team_id}")
    Observable<JsonObject> GetTeamMemberList(@Path("team_id") String team_id);

    /**
     * Overload that adds a member id segment to the member-list path.
     */
    @GET("team/member/{team_id}/{team_member_id}")
    Observable<JsonObject> GetTeamMemberList(@Path("team_id") String team_id, @Path("team_member_id") String team_member_id);

    @FormUrlEncoded
    @POST("team/join/{team_id}/request")
    Observable<JsonObject> JoinTeamSendEmail(@Path("team_id") String team_id, @Field("memo") String memo);

    @FormUrlEncoded
    @POST("team/join")
    Observable<JsonObject> FindTeam(@Field("name") String name);

    /**
     * Sends no body, so the team id in the path is the only input.
     */
    @POST("team/join/{team_id}")
    Observable<JsonObject> JoinTeam(@Path("team_id") String team_id);

    /**
     * Another DELETE with a form body, where the member id goes as a field. DeleteTeamMember below
     * puts it in the path instead.
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "team/member/{team_id}", hasBody = true)
    Observable<JsonObject> LeaveTeamMember(@Path("team_id") String team_id, @Field("team_member_id") String team_member_id);

    @DELETE("team/member/{team_id}/{team_member_id}")
    Observable<JsonObject> DeleteTeamMember(@Path("team_id") String team_id, @Path("team_member_id") String team_member_id);

    @FormUrlEncoded
    @PUT("team/member/{team_id}")
    Observable<JsonObject> WaitMemberConfirm(@Path("team_id") String team_id, @Field("team_member_id") String team_member_id);

    /**
     * A POST with no body, where the member id is part of the path.
     */
    @POST("team/member/{team_id}/{team_member_id}")
    Observable<JsonObject> ReSendJoinMail(@Path("team_id") String team_id, @Path("team_member_id") String team_member_id);

    @FormUrlEncoded
    @POST("team/member/{team_id}")
    Observable<JsonObject> AddTeamMember(@Path("team_id") String team_id, @Field("email") String email);
}

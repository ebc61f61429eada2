/*
 * Checks that the request and reply beans keep their values through Gson and through Java
 * serialization. The first test writes beans with the request builder and reads them back with a
 * plain Gson. It also parses a reply from a literal JSON string and checks that a photo's file
 * stays out of its JSON. The second test parses a combined social-media reply, attaches its raw
 * text, and copies it through an object stream.
 */
package at.dradatro.server.comm.resources.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.dradatro.server.comm.resources.data.assets.GeotaggedPhotoBean;
import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.routes.RouteSearchResponse;
import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaPostResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BeansTest {

    /** Webservice writes requests with this builder and reads replies with a plain Gson. */
    private final Gson requestGson = new GsonBuilder().disableHtmlEscaping().create();

    @Test
    public void requestsAndRepliesTravelAsJson() {
        RegisterUserRequest request = new RegisterUserRequest();
        request.setEmail("a@b.c");
        request.setPassword("p<w>");
        UserData userData = new UserData();
        userData.setFirstName("Ann");
        userData.setUnit((byte) 1);
        request.setUserData(userData);
        String json = requestGson.toJson(request);
        // Gson escapes < and > by default, which would make this contains check fail;
        // disableHtmlEscaping keeps the password's characters literal.
        assertTrue(json, json.contains("\"password\":\"p<w>\""));
        RegisterUserRequest read = new Gson().fromJson(json, RegisterUserRequest.class);
        assertEquals("Ann", read.getUserData().getFirstName());
        // The byte unit must survive the round trip as the same Byte value, not be widened or
        // lost.
        assertEquals(Byte.valueOf((byte) 1), read.getUserData().getUnit());

        // The reply comes from a hand-written string, so its keys must match the bean's field
        // names or the getters below return defaults.
        RouteSearchResponse reply = new Gson().fromJson("{\"routes\":[{\"id\":\"r1\",\"distance\":1500.5,\"startLatitude\":48.2}]}", RouteSearchResponse.class);
        assertEquals("r1", reply.getRoutes().get(0).getId());
        // A delta of 0 demands that 48.2 parsed into the float field equals the float literal
        // 48.2f exactly.
        assertEquals(48.2f, reply.getRoutes().get(0).getStartLatitude(), 0f);

        GeotaggedPhotoBean photo = new GeotaggedPhotoBean();
        photo.setPhotoFile(new File("/tmp/photo.jpg"));
        photo.setServerSessionId(9);
        json = requestGson.toJson(photo);
        // The file must be left out of the JSON; only the session id, 9 here, is expected to come
        // back.
        assertFalse("files are sent as multipart, not as JSON: " + json, json.contains("photo.jpg"));
        assertEquals(9, new Gson().fromJson(json, GeotaggedPhotoBean.class).getServerSessionId());
    }

    @Test
    public void combinedSocialMediaResponseSurvivesSerializationWithItsRawResponse() throws Exception {
        String raw = "{\"generalShareMessage\":\"Done\",\"twitter\":{\"message\":\"Done #ride\"},\"facebook\":{\"url\":\"u\"}}";
        CombinedSocialMediaPostResponse response = new Gson().fromJson(raw, CombinedSocialMediaPostResponse.class);
        // The raw text is not a key in the JSON, so it is set after parsing and must be carried by
        // serialization on its own.
        response.setRawResponse(raw);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream flushes every byte into the buffer before toByteArray reads it.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(response);
        }
        CombinedSocialMediaPostResponse copy;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            copy = (CombinedSocialMediaPostResponse) in.readObject();
        }
        assertEquals("Done", copy.getGeneralShareMessage());
        assertEquals("Done #ride", copy.getTwitter().getMessage());
        // Both the nested twitter object and the raw text must come through Java serialization
        // intact.
        assertEquals(raw, copy.getRawResponse());
    }
}

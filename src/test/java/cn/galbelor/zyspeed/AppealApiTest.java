/*
 * Robolectric tests against a test server seeded with one post, id 501. An appeal sent through
 * ComplaintApi must be stored with the current member, and a blank reason must be refused without
 * storing anything. The post must load through PostAndCommentsRequest, while a missing one fails.
 * Both tests wait on ServerRule.waitFor for an asynchronous callback and read its result from an
 * array.
 */
package cn.galbelor.zyspeed;

import cn.galbelor.zyspeed.background.data.post.PostAndCommentsRequest;
import cn.galbelor.zyspeed.background.data.post.PostDetailResponse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.izuiyou.network.ClientErrorException;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccountManager;
import unnamed.ComplaintApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What the post appeal screen sends and loads, against the server: the appeal (kept with its
 * member; an empty reason refused) and the post it is about.
 */
@RunWith(RobolectricTestRunner.class)
public class AppealApiTest {
    @ClassRule
    public static ServerRule server = new ServerRule(state -> {
        JsonObject post = new JsonObject();
        post.addProperty("id", 501);
        state.array("posts").add(post);
    });

    private static Object[] submit(String content) throws Exception {
        // Slot 0 is set to "ok" on success and slot 1 holds the error; the caller reads whichever
        // one was filled.
        final Object[] result = new Object[2];
        // The first test checks that the server records the post id, type and reason passed here,
        // together with the member taken from the preferences.
        ComplaintApi.submit(7, 501, "topic_complain", 0, content, new ComplaintApi.Callback() {
            @Override
            public void onSuccess(Object o) {
                result[0] = "ok";
            }

            @Override
            public void onError(Throwable t) {
                result[1] = t;
            }
        });
        ServerRule.waitFor(() -> result[0] != null || result[1] != null);
        return result;
    }

    @Test
    public void appealReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        // The stored appeal takes its member from the account preferences, so 1001 is set before
        // submitting.
        AccountManager.getPreferences().edit().putLong("account_mid", 1001).commit();
        assertEquals("ok", submit("话题选错了，请恢复")[0]);
        JsonArray complaints = server.server().state().array("complaints");
        assertEquals(1, complaints.size());
        JsonObject complaint = complaints.get(0).getAsJsonObject();
        assertEquals(1001, complaint.get("mid").getAsLong());
        assertEquals(501, complaint.get("pid").getAsLong());
        assertEquals("topic_complain", complaint.get("type").getAsString());
        assertEquals("话题选错了，请恢复", complaint.get("content").getAsString());

        // A reason of only spaces counts as empty: it fails with a ClientErrorException, and the
        // complaints list still holds exactly one entry.
        Throwable refused = (Throwable) submit("   ")[1];
        assertTrue(refused instanceof ClientErrorException);
        assertEquals("请填写申诉理由", refused.getMessage());
        assertEquals(1, complaints.size());
    }

    @Test
    public void thePostIsLoadedAndAMissingOneFails() throws Exception {
        final Object[] result = new Object[2];
        PostAndCommentsRequest.OnQueryPostFinishListener listener = new PostAndCommentsRequest.OnQueryPostFinishListener() {
            @Override
            public void onQueryPostFinish(PostDetailResponse response) {
                result[0] = response;
            }

            @Override
            public void onFailure(Throwable e) {
                result[1] = e;
            }
        };
        PostAndCommentsRequest request = new PostAndCommentsRequest(501);
        request.registerOnQueryPostFinishListener(listener);
        request.query();
        ServerRule.waitFor(() -> result[0] != null);
        assertEquals(501, ((PostDetailResponse) result[0]).getPostDataBean()._id);

        // Cleared so that the assertion below proves the missing post did not also report a
        // success.
        result[0] = null;
        // Id 999 was never seeded, so the server answers with an error.
        PostAndCommentsRequest missing = new PostAndCommentsRequest(999);
        missing.registerOnQueryPostFinishListener(listener);
        missing.query();
        ServerRule.waitFor(() -> result[1] != null);
        assertNull(result[0]);
        assertEquals("帖子不存在", ((Throwable) result[1]).getMessage());
    }
}

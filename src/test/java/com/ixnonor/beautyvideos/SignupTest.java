/*
 * Drives SignupActivity with Robolectric by filling its email and user-name fields and clicking
 * the signup button through submit. Each test then checks field errors, the latest toast, whether
 * the activity finishes, and the signups AppHost's server has received. Invalid input must leave
 * the form in place with errors. A failed post must also leave the form in place. Valid input must
 * post the fields as one map and then close the screen.
 */
package com.ixnonor.beautyvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.ixnonor.beautyvideos.activity.SignupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;

/** The signup form: validation, then the post to the signup endpoint. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    private SignupActivity signup;
    private EditText email;
    private EditText userName;

    @Before
    public void setUp() {
        AppHost.start();
        signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        email = signup.findViewById(R.id.input_email);
        userName = signup.findViewById(R.id.user_name);
    }

    /**
     * The text stays in the fields after the click, so each call replaces both values.
     */
    private void submit(String mail, String user) {
        email.setText(mail);
        userName.setText(user);
        signup.findViewById(R.id.btn_signup).performClick();
    }

    @Test
    public void badInputShowsFieldErrorsAndLoginFailed() {
        // A whitespace-only user name counts as empty: both fields get their own error and the
        // toast still reads Login failed.
        submit("not-an-email", "   ");
        assertEquals("enter a valid email address", email.getError().toString());
        assertEquals("Cannot be empty", userName.getError().toString());
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());

        // The email is now valid, so its error clears, but the empty user name still fails
        // validation.
        submit("ann@example.com", "");
        assertNull("a corrected field loses its error", email.getError());
        // The button staying enabled and the activity not finishing are what show that no request
        // went out.
        assertTrue("nothing sent", signup.findViewById(R.id.btn_signup).isEnabled() && !signup.isFinishing());
    }

    @Test
    public void validInputPostsTheSignupThenCloses() {
        // The index this test's signup will take in the server's list; any entries already there
        // are skipped over.
        int before = AppHost.server().signups().size();
        ((CheckBox) signup.findViewById(R.id.checkbox_verify)).setChecked(true);
        submit("ann@example.com", "Eyes");
        // The post is polled for rather than read at once, since it need not arrive during the
        // click.
        assertTrue(AppHost.waitFor(() -> AppHost.server().signups().size() > before));
        Map<String, String> sent = AppHost.server().signups().get(before);
        // TreeMap sorts the keys, which fixes the string's order. The checked box goes out as
        // newsletter=1, the user-name field as categoryRequest, and bolton as the colour string
        // resource.
        assertEquals("{action=signup, appname=com.ixnonor.beautyvideos, bolton=" + signup.getString(R.string.colour)
                + ", categoryRequest=Eyes, email=ann@example.com, newsletter=1}", new TreeMap<>(sent).toString());
        assertTrue("the screen closes", AppHost.waitFor(signup::isFinishing));
    }

    @Test
    public void aFailedPostKeepsTheFormAndSaysSo() {
        // With the server down the post fails; the toast is polled for because the failure may be
        // reported after the click returns.
        AppHost.server().setDown(true);
        submit("ann@example.com", "Eyes");
        assertTrue(AppHost.waitFor(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(signup.findViewById(R.id.btn_signup).isEnabled() && !signup.isFinishing());
        // The entered email is kept so the user can retry.
        assertEquals("ann@example.com", email.getText().toString());
    }
}

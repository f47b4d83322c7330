/*
 * Collects a signup form and checks that the email looks valid and the username is not blank. It
 * then posts the email, username, newsletter choice and package name to a signup endpoint with a
 * custom header, and closes the screen when the request succeeds. The button stays disabled while
 * the request is in flight, and onSignupFailed re-enables it after a validation or network
 * failure.
 */
package com.ixnonor.beautyvideos.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.ixnonor.beautyvideos.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignupActivity extends AppCompatActivity {

    EditText userNameInput;
    EditText nameInput;
    EditText secondNameInput;
    EditText addressInput;
    EditText emailInput;
    EditText mobileInput;
    EditText passwordInput;
    EditText reEnterPasswordInput;
    Button signupButton;
    TextView loginLink;

    /**
     * Both fields hold values from the latest submission: fullName joins the first and second
     * names with a space ("Ann" and "Lee" give "Ann Lee", an empty second name gives "Ann "), and
     * categoryValue holds the username.
     */
    String fullName;
    String categoryValue;
    public static String statusMessage = "";

    public void submitSignup()
    {
        if (!validateInputs())
        {
            onSignupFailed();
            return;
        }

        // Disabled before the request so repeated taps cannot post the form twice; the completion
        // callback enables it again.
        signupButton.setEnabled(false);

        String name = nameInput.getText().toString().trim();
        String secondName = secondNameInput.getText().toString().trim();
        String userName = userNameInput.getText().toString().trim();
        String address = addressInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String mobile = mobileInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String reEnterPassword = reEnterPasswordInput.getText().toString().trim();

        categoryValue = userName;
        fullName = name + " " + secondName;

        // Ion sends each map entry as a form field, and each list holds one value, so the body has
        // exactly the fields action, email, categoryRequest, newsletter and appname.
        Map<String,List<String>> postData = new HashMap<String,List<String>>();
        postData.put("action", Arrays.asList("signup"));
        postData.put("email",Arrays.asList(email));
        postData.put("categoryRequest",Arrays.asList(userName));
        postData.put("newsletter",Arrays.asList(((CheckBox)findViewById(R.id.checkbox_verify)).isChecked() ? "1" : "0"));
        postData.put("appname",Arrays.asList(getPackageName()));

        Builders.Any.B request = Ion.with(getApplicationContext()).load("POST","https://signup-service.example/otherapps/videoFeeds/makeup_json.php");
        // The "bolton" header carries the app's colour string resource on every signup request.
        Builders.Any.B requestWithHeader = request.setHeader("bolton", getString(R.string.colour));
        requestWithHeader.setBodyParameters(postData).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                try
                {
                    // Re-enabled first so the button works again whatever the outcome.
                    signupButton.setEnabled(true);
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }

                // A failed request keeps the form and its data open, with the failure shown.
                if (e != null)
                {
                    onSignupFailed();
                    return;
                }

                // Only a request that completes without an exception closes the screen. The result
                // body is not read here, so any reply Ion manages to parse as JSON finishes the
                // activity.
                try
                {
                    finish();
                }
                catch (Exception err)
                {
                    err.printStackTrace();
                }
            }
        });
    }

    public void onSignupFailed()
    {
        // Shown when validation or the request fails. The button is re-enabled so the user can retry.
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        signupButton.setEnabled(true);
    }

    /**
     * Checks only the email and username, setting or clearing each error so that a corrected field
     * loses its old message on the next attempt. Returns false if either check fails. The username
     * is trimmed before the empty check, so "  " counts as empty. The email is checked as typed,
     * so a trailing space fails the email pattern.
     */
    public boolean validateInputs()
    {
        boolean valid = true;

        String name = nameInput.getText().toString();
        String secondName = secondNameInput.getText().toString();
        String userName = userNameInput.getText().toString().trim();
        String address = addressInput.getText().toString();
        String email = emailInput.getText().toString();
        String mobile = mobileInput.getText().toString();
        String password = passwordInput.getText().toString();
        String reEnterPassword = reEnterPasswordInput.getText().toString();

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            emailInput.setError("enter a valid email address");
            valid = false;
        }
        else {
            emailInput.setError(null);
        }

        if(userName.isEmpty())
        {
            userNameInput.setError("Cannot be empty");
            valid = false;
        }
        else
        {
            userNameInput.setError(null);
        }

        return valid;
    }

    /**
     * Portrait is requested before the layout is inflated. All view lookups must follow
     * setContentView, or findViewById returns null and the click listener setup fails.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        userNameInput = (EditText)findViewById(R.id.user_name);
        nameInput = (EditText)findViewById(R.id.input_name);
        secondNameInput = (EditText)findViewById(R.id.input_second_name);
        addressInput = (EditText)findViewById(R.id.input_address);
        emailInput = (EditText)findViewById(R.id.input_email);
        mobileInput = (EditText)findViewById(R.id.input_mobile);
        passwordInput = (EditText)findViewById(R.id.input_password);
        reEnterPasswordInput = (EditText)findViewById(R.id.input_reEnterPassword);
        signupButton =  (Button)findViewById(R.id.btn_signup);
        loginLink = (TextView)findViewById(R.id.link_login);

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSignup();
            }
        });
    }
}

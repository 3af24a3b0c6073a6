package quavero.videospycamera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the privacy policy as fixed text.
 */
public class ActivityPrivacy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        TextView textView = findViewById(R.id.privacy_textView);
        // The policy is an inline literal, not a string resource, so it is never localised and any
        // change means editing this code. Line breaks come only from the embedded \n characters.
        String privacy_policy_string = "BY INSTALLING OR USING THIS APPLICATION, YOU AGREE TO THIS PRIVACY POLICY.\n" +
                "Northwind Labs (\"we\", \"us\", \"our\") puts user's privacy at top priority.\n" +
                "We do not collect any data from the circumstances listed below:\n" +
                "- Camera access:\n" +
                "We do not transfer your videos or photos to us or to any third party\n" +
                "- Microphone access:\n" +
                "We do not transfer your audios to us or to any third party\n" +
                "\n" +
                "Advertisements:\n" +
                "The application uses Google's AdMob to serve advertisements. AdMob may use the advertising ID from the device on which the ad is serving to serve better targeted ads to the user. AdMob may collect some information about users in compliance with its privacy policy. You can read the privacy policy of AdMob at:\n" +
                "https://www.google.com/intl/en/policies/privacy/partners\n" +
                "https://www.google.com/intl/en/policies/privacy\n" +
                "\n" +
                "Changes to this privacy policy:\n" +
                "We may change this privacy policy from time to time. You can read the full privacy policy of this app and any changes to this privacy policy at\n" +
                "https://privacy.example/video-camera-privacy-policy\n" +
                "\n";

        // Plain setText; the text is displayed exactly as written above.
        textView.setText(privacy_policy_string);
    }
}

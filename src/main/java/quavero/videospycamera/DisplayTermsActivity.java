package quavero.videospycamera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the terms of service as fixed text.
 */
public class DisplayTermsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_terms);
        TextView textView = findViewById(R.id.terms_textView);
        String terms_of_service_string = "BY INSTALLING OR USING THIS APPLICATION, YOU AGREE TO THESE TERMS OF SERVICE.\n" +
                "Northwind Labs (\"we\", \"us\", \"our\") provides this application as it is, without warranty of any kind.\n" +
                "\n" +
                "Your use:\n" +
                "You alone are responsible for what you record and for obeying the laws of your country. Do not record anyone without their consent where the law requires it.\n" +
                "\n" +
                "Liability:\n" +
                "We are not liable for any loss of data, videos or damage that comes from using this application.\n" +
                "\n" +
                "Changes to these terms:\n" +
                "We may change these terms from time to time. Using the application after a change means that you accept the new terms.\n" +
                "\n";

        textView.setText(terms_of_service_string);
    }
}

// Stand-in for the support library's AppCompatActivity (com.android.support:appcompat-v7, which no
// registry here serves): uCrop 2.2.0's UCropActivity extends it, so UCrop.start needs the class to
// build its intent. It is the AndroidX class under its support-library name.
package android.support.v7.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}

package vip.shishuo.activity;

import android.support.v7.app.AppCompatActivity;

/** PLACEHOLDER (another area's LoginActivity). */
public class LoginActivity extends AppCompatActivity {
}

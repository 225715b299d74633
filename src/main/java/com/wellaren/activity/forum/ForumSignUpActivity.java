package com.wellaren.activity.forum;

import android.app.Activity;

/** Only a target of the forum screens here; what it shows is not part of these files. */
public class ForumSignUpActivity extends Activity {
}

package kotlinx.android.synthetic.main.fragment_smslogin

import android.support.v4.app.Fragment
import android.widget.EditText
import com.zallerex.mobikeapp.R

/**
 * The views of layout fragment_smslogin that its fragment names directly, looked up by id.
 */
val Fragment.et_login_verify_code: EditText
    get() = view!!.findViewById<EditText>(R.id.et_login_verify_code)!!

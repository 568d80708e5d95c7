// Stand-in for the Kotlin Android Extensions' synthetic view properties of activity_rehber (the
// compiler plugin that made them is gone from Kotlin): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_rehber

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.obvatia.BitekTools.BtGrid
import com.obvatia.bitekmobil.R

val Activity.grdRehber: BtGrid get() = findViewById(R.id.grdRehber)
val Activity.etRehberAra: EditText get() = findViewById(R.id.etRehberAra)
val Activity.btnRehberAra: Button get() = findViewById(R.id.btnRehberAra)
val Activity.tvKayitAdetRehber: TextView get() = findViewById(R.id.tvKayitAdetRehber)
val Activity.pbRehber: ProgressBar get() = findViewById(R.id.pbRehber)

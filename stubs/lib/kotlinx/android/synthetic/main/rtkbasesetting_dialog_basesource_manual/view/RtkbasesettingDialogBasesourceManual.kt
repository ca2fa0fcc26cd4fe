// The view properties of layout rtkbasesetting_dialog_basesource_manual, in the form Android's Kotlin extensions generate.
package kotlinx.android.synthetic.main.rtkbasesetting_dialog_basesource_manual.view

import android.view.View
import android.widget.Button
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.widget.TipsEditView

val View.lat_edit: TipsEditView get() = findViewById(R.id.lat_edit)
val View.lng_edit: TipsEditView get() = findViewById(R.id.lng_edit)
val View.alt_edit: TipsEditView get() = findViewById(R.id.alt_edit)
val View.config_button: Button get() = findViewById(R.id.config_button)

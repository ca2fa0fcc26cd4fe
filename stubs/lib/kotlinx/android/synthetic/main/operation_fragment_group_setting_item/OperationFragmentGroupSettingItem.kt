// The view properties of layout operation_fragment_group_setting_item, in the form Android's Kotlin extensions generate.
package kotlinx.android.synthetic.main.operation_fragment_group_setting_item

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.app.R

val Fragment.rv_settings: RecyclerView get() = requireView().findViewById(R.id.rv_settings)
val Fragment.tv_group_name: TextView get() = requireView().findViewById(R.id.tv_group_name)

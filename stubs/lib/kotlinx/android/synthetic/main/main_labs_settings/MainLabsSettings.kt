// The view properties of layout main_labs_settings, in the form Android's Kotlin extensions generate.
package kotlinx.android.synthetic.main.main_labs_settings

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.app.R

val Fragment.rv_options: RecyclerView get() = requireView().findViewById(R.id.rv_options)

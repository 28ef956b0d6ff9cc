/*
 * Image view that loads a rounded image through ImageBinder only when width and height are both
 * set. It always installs a click listener, so it becomes clickable even when onClick is null.
 */
package com.veltavo.tve.ui.components.views.atom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.veltavo.tve.ui.components.models.ImageModel
import com.veltavo.tve.ui.components.views.ImageBinder

class AtomRoundedImage
@JvmOverloads
constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

  fun bindData(data: ImageModel) {
    data.width?.let { width ->
      data.height?.let { height -> ImageBinder.loadRoundedImage(this, data.imageUrl, width, height) }
    }
    setOnClickListener { data.onClick?.invoke() }
  }
}

/*
 * Image view filled from an ImageModel through ImageBinder. With a secondary URL the
 * secondary-aware loader is used, otherwise the plain loader. Both need width and height, and a
 * missing one skips loading. A click listener is set only for a non-null onClick, so an earlier
 * listener stays otherwise.
 */
package com.veltavo.tve.ui.components.views.atom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.veltavo.tve.ui.components.models.ImageModel
import com.veltavo.tve.ui.components.views.ImageBinder

class AtomImage
@JvmOverloads
constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

  fun bindData(data: ImageModel) {
    data.secondaryImageUrl?.let {
      data.width?.let { width ->
        data.height?.let { height ->
          ImageBinder.loadImageWithSecondary(
            this,
            data.imageUrl,
            width,
            height,
            data.secondaryImageUrl,
            data.secondaryImageOptions,
            data.imageOptions
          )
        }
      }
    } ?: run {
      data.width?.let { width ->
        data.height?.let { height -> ImageBinder.loadImage(this, data.imageUrl, width, height, data.imageOptions) }
      }
    }
    data.onClick?.let { onClick ->
      setOnClickListener { onClick.invoke() }
    }
  }

}

package com.veltavo.luna.templateengine

import android.os.Parcel
import android.os.Parcelable

/** A page's title. */
data class TemplateTitle(val title: String)

/** What a page request shows as its link: here, a title. */
sealed class TemplateLink {
    data class Title(val title: TemplateTitle) : TemplateLink()
}

/** How a page request names its page. */
enum class TemplateAlias { ALIAS }

/**
 * A request for a page: its URL, its alias, the link it shows and whether it opens as a modal
 * page.
 */
data class TemplateRequest(
    val url: String,
    val alias: String,
    val link: TemplateLink? = null,
    val aliasType: TemplateAlias = TemplateAlias.ALIAS,
    val isModal: Boolean = false,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(alias)
        dest.writeString((link as? TemplateLink.Title)?.title?.title)
        dest.writeString(aliasType.name)
        dest.writeInt(if (isModal) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<TemplateRequest> {
        override fun createFromParcel(source: Parcel) = TemplateRequest(
            source.readString().orEmpty(),
            source.readString().orEmpty(),
            source.readString()?.let { TemplateLink.Title(TemplateTitle(it)) },
            TemplateAlias.valueOf(source.readString()!!),
            source.readInt() == 1,
        )

        override fun newArray(size: Int) = arrayOfNulls<TemplateRequest>(size)
    }
}

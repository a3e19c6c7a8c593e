// Stand-in for the Android Image Cropper library, not served here. It crops nothing: a(activity) lets the user
// pick an image, whose uri comes back as the result's g().
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203

    fun activity() = ActivityBuilder()

    fun getActivityResult(data: Intent) = ActivityResult(data.data)

    class ActivityBuilder {
        fun setGuidelines(guidelines: CropImageView.Guidelines) = this

        fun a(fixAspectRatio: Boolean) = this

        fun b(aspectRatioX: Int, aspectRatioY: Int) = this

        fun a(width: Int, height: Int) = this

        fun a(activity: Activity) =
            activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), CROP_IMAGE_ACTIVITY_REQUEST_CODE)
    }

    class ActivityResult(private val uri: Uri?) {
        fun g() = uri
    }
}

class CropImageView {
    enum class Guidelines { ON }
}

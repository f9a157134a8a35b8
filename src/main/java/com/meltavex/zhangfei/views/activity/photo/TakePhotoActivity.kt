/*
 * Declares an empty class with no members or supertype.
 */
package com.meltavex.zhangfei.views.activity.photo

class TakePhotoActivity {
}

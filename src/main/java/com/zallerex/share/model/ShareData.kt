/*
 * ShareImpl.share reads this mutable request object: type picks the branch (DEFAULT unless set),
 * platform picks the target, and url, content, image or miniProgram fill the bean depending on the
 * branch. The nested Builder writes into one ShareData that it creates up front, and build returns
 * that same instance. Calling build twice, or setting more fields after build, therefore changes
 * the object already returned.
 */
package com.zallerex.share.model

import com.zallerex.share.SharePlat
import com.zallerex.share.ShareType

class ShareData {
    var title: String? = null
    var platform: SharePlat? = null

    var type: ShareType = ShareType.DEFAULT
    var url: String? = null // 链接url
    var content: String? = null // description, subtitle
    var image: ZallerexShareImage? = null
    var miniProgram: MiniProgressData? = null

    class Builder {
        private val data = ShareData()
        fun withTitle(title: String): Builder {
            data.title = title
            return this
        }

        fun withPlatform(sharePlat: SharePlat): Builder {
            data.platform = sharePlat
            return this
        }

        fun withType(shareType: ShareType): Builder {
            data.type = shareType
            return this
        }

        fun withUrl(url: String): Builder {
            data.url = url
            return this
        }

        fun withImage(img: ZallerexShareImage): Builder {
            data.image = img
            return this
        }

        fun withContent(description: String): Builder {
            data.content = description
            return this
        }

        fun withMiniProgram(miniProgressData: MiniProgressData): Builder {
            data.miniProgram = miniProgressData
            return this
        }

        fun build(): ShareData {
            return data
        }
    }
}

/*
 * Reuses H5HomeActivity's web view but always loads Api.USER_AGREE_URL and ignores the intent's
 * extra.
 */
package com.talsator.shop.activity

import com.talsator.shop.net.Api

/**
 * Shows the user agreement.
 */
class H5AgreementActivity : H5HomeActivity() {

    override val url: String?
        get() = Api.USER_AGREE_URL
}

/*
 * Holds compile-time constants for the app's display name, package identifier, contact and web
 * page addresses, and the splash countdown length in seconds.
 */
package com.example.androidemptyproject.config

object AppConfig {
    const val APP_NAME = "汀洲出钓记"
    const val PACKAGE_NAME = "com.tingzhou.fishcast"
    const val CONTACT_EMAIL = ""
    const val USER_AGREEMENT_URL = "https://api.app.example/agreement/YOUR_APP_ID/user"
    const val PRIVACY_POLICY_URL = "https://api.app.example/agreement/YOUR_APP_ID/privacy"
    const val ABOUT_US_URL = "https://api.app.example/about"
    const val BUSINESS_COOPERATION_URL = "https://api.app.example/business"
    const val SPLASH_COUNTDOWN_SECONDS = 3
}

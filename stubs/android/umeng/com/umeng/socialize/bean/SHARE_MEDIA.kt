// Stand-in for Umeng social's platform list (the platforms the app signs in with).
package com.umeng.socialize.bean

enum class SHARE_MEDIA { SINA, DOUBAN, QQ, WEIXIN }

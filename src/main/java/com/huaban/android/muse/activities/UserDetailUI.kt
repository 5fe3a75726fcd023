/*
 * Builds the user profile screen in code with Anko's view DSL, as one scrollable column. The
 * column holds a round avatar, a name, six label/value rows and a grey description block.
 * createView creates every view in one pass and tags each view that shows changing data with an
 * integer id from the class fields, so holders of the tree can look those views up and fill them.
 * All values start as fixed placeholders or empty text, and no data is loaded here. The method
 * returns the outer vertical layout, the first view added to the AnkoContext.
 */
package com.huaban.android.muse.activities

import android.view.Gravity
import android.view.View

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.huaban.android.muse.R
import com.huaban.android.muse.ui.MuseRatingBar

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class UserDetailUI : AnkoComponent<UserDetailActivity> {
    /**
     * Each of these fields is only a view id assigned inside createView. The values must stay
     * distinct within this tree, because a lookup by id returns the first view that matches.
     */
    val usernameTextView = 69905
    val detailOrderTextView = 17
    val detailResponseTextView = 18
    val detailTruenameTextView = 19
    val detailCityTextView = 20
    val detailMajorTextView = 21
    val descTextView = 291
    val avatarImageView = 8977
    /**
     * Id for the custom rating bar in the first row.
     */
    val ratingBar = 19790586
    /**
     * Set on the outermost layout rather than on a child view.
     */
    val layoutContainer = 588325650

    /**
     * Builds a new tree on each call and returns it. The build has no side effects beyond the
     * views it creates, so calling it twice yields two independent trees.
     */
    override fun createView(ui: AnkoContext<UserDetailActivity>): View {
        with(ui) {
            verticalLayout {
                id = layoutContainer
                // Lets the root pad itself for system bars, so the avatar is not drawn under the
                // status bar.
                fitsSystemWindows = true
                // A ScrollView accepts a single child, so every item sits inside one inner
                // vertical layout. That keeps tall descriptions scrollable.
                scrollView {
                    verticalLayout {
                        // Only this inner column is painted white. The root and the ScrollView
                        // keep their default backgrounds.
                        backgroundColor = context.resources.getColor(R.color.white)
                        // Theme 0 adds no theme wrapper, so the view is built with the parent's
                        // context.
                        ankoView({ SimpleDraweeView(it) }, theme = 0) {
                            id = avatarImageView
                            // Fresco's hierarchy clips the loaded image to a circle, so a square
                            // 120dp box shows as a round avatar.
                            hierarchy.roundingParams = RoundingParams.asCircle()
                            gravity = Gravity.CENTER_HORIZONTAL
                        }.lparams(width = dip(120), height = dip(120)) {
                            // dip converts density-independent units to pixels. For example, at
                            // density 3.0 the 120dp avatar box is 360 px and this 33dp margin is
                            // 99 px.
                            topMargin = dip(33)
                        }
                        // Holds the user-name placeholder "示例用户" until the text is replaced
                        // through usernameTextView.
                        textView("示例用户") {
                            id = usernameTextView
                            textSize = 18f
                            textColor = context.resources.getColor(R.color.greyish_brown)
                        }.lparams {
                            topMargin = dip(20)
                            // The 32dp bottom margin separates the header from the first row.
                            bottomMargin = dip(32)
                        }

                        // Each row: label on the left, value on the right, separator line at the bottom
                        frameLayout {
                            // Each row puts three views in a FrameLayout: a grey label at the
                            // start, a brown value on the right, and a thin separator. The
                            // gravities place them, so they do not affect one another's size.
                            textView("评分") {
                                textColor = context.resources.getColor(R.color.grey_161)
                            }.lparams {
                                gravity = Gravity.CENTER_VERTICAL
                            }
                            // The rating bar is built with a context and a null attribute set. It
                            // gets a fixed 60x15dp box.
                            ankoView({ MuseRatingBar(it, null) }, theme = 0) {
                                id = ratingBar
                            }.lparams(width = dip(60), height = dip(15)) {
                                // The OR-ed flags centre the bar vertically and push it to the
                                // right edge of the row.
                                gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                            }
                            view {
                                backgroundColor = context.resources.getColor(R.color.grey_seperator)
                            }.lparams(height = dip(0.5f)) {
                                // Bottom gravity pins the 0.5dp line to the row's lower edge,
                                // under the label and value.
                                gravity = Gravity.BOTTOM
                            }
                        }.lparams(width = matchParent, height = dip(48)) {
                            // Every row has the same 48dp height and 24dp side margins. A new row
                            // should copy these values to stay aligned.
                            rightMargin = dip(24)
                            leftMargin = dip(24)
                        }

                        frameLayout {
                            textView("成交量") {
                                textColor = context.resources.getColor(R.color.grey_161)
                            }.lparams {
                                gravity = Gravity.CENTER_VERTICAL
                            }
                            // Starts empty, so the right side of the row shows nothing until text
                            // is set on detailOrderTextView.
                            textView("") {
                                id = detailOrderTextView
                                textColor = context.resources.getColor(R.color.greyish_brown)
                            }.lparams {
                                gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                            }
                            view {
                                backgroundColor = context.resources.getColor(R.color.grey_seperator)
                            }.lparams(height = dip(0.5f)) {
                                gravity = Gravity.BOTTOM
                            }
                        }.lparams(width = matchParent, height = dip(48)) {
                            rightMargin = dip(24)
                            leftMargin = dip(24)
                        }

                        frameLayout {
                            textView("平均响应时间") {
                                textColor = context.resources.getColor(R.color.grey_161)
                            }.lparams {
                                gravity = Gravity.CENTER_VERTICAL
                            }

                            // Unlike the empty rows, this value shows the placeholder "未知" until
                            // it is replaced.
                            textView("未知") {
                                id = detailResponseTextView
                                textColor = context.resources.getColor(R.color.greyish_brown)
                            }.lparams {
                                gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                            }

                            view {
                                backgroundColor = context.resources.getColor(R.color.grey_seperator)
                            }.lparams(height = dip(0.5f)) {
                                gravity = Gravity.BOTTOM
                            }
                        }.lparams(width = matchParent, height = dip(48)) {
                            rightMargin = dip(24)
                            leftMargin = dip(24)
                        }

                        frameLayout {
                            textView("实名认证") {
                                textColor = context.resources.getColor(R.color.grey_161)
                            }.lparams {
                                gravity = Gravity.CENTER_VERTICAL
                            }
                            // Shows the same placeholder as the username until it is filled.
                            textView("示例用户") {
                                id = detailTruenameTextView
                                textColor = context.resources.getColor(R.color.greyish_brown)
                            }.lparams {
                                gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                            }
                            view {
                                backgroundColor = context.resources.getColor(R.color.grey_seperator)
                            }.lparams(height = dip(0.5f)) {
                                gravity = Gravity.BOTTOM
                            }
                        }.lparams(width = matchParent, height = dip(48)) {
                            rightMargin = dip(24)
                            leftMargin = dip(24)
                        }

                        frameLayout {
                            textView("城市") {
                                textColor = context.resources.getColor(R.color.grey_161)
                            }.lparams {
                                gravity = Gravity.CENTER_VERTICAL
                            }

                            textView("") {
                                id = detailCityTextView
                                textColor = context.resources.getColor(R.color.greyish_brown)
                            }.lparams {
                                gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                            }
                            view {
                                backgroundColor = context.resources.getColor(R.color.grey_seperator)
                            }.lparams(height = dip(0.5f)) {
                                gravity = Gravity.BOTTOM
                            }
                        }.lparams(width = matchParent, height = dip(48)) {
                            rightMargin = dip(24)
                            leftMargin = dip(24)
                        }

                        // The last row has no separator view, so the grey description block
                        // follows it directly.
                        frameLayout {
                            textView("领域") {
                                textColor = context.resources.getColor(R.color.grey_161)
                            }.lparams {
                                gravity = Gravity.CENTER_VERTICAL
                            }

                            textView("") {
                                id = detailMajorTextView
                                textColor = context.resources.getColor(R.color.greyish_brown)
                            }.lparams {
                                gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                            }
                        }.lparams(width = matchParent, height = dip(48)) {
                            rightMargin = dip(24)
                            leftMargin = dip(24)
                        }

                        frameLayout {
                            // The grey background is set on the container, so the margins around
                            // the text also show grey.
                            backgroundColor = context.resources.getColor(R.color.gray_250)
                            textView("") {
                                id = descTextView
                                textColor = context.resources.getColor(R.color.greyish_brown)
                            }.lparams {
                                // Left gravity keeps the description aligned with the row labels,
                                // since both sides use 24dp margins.
                                gravity = Gravity.LEFT
                                leftMargin = dip(24)
                                rightMargin = dip(24)
                                topMargin = dip(16)
                                // The 39dp bottom margin leaves grey space below the last line of
                                // the description when the view is scrolled to the end.
                                bottomMargin = dip(39)
                            }
                        }
                    }
                }
            }
        }
        // AnkoContext keeps the first view added inside the with block, which is the outer
        // verticalLayout. That root is returned to the caller.
        return ui.view
    }
}

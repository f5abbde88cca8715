package com.bumptech.glide;

/**
 * The R of Glide's own resources, which the Glide jar of this build comes without: its view
 * targets keep their request in a view tag under this id (ViewTarget, CustomViewTarget). The value
 * is the app's id of the same name (res/values/glide_ids.xml).
 */
public final class R {
    private R() {
    }

    public static final class id {
        public static final int glide_custom_view_target_tag = calrador.photog.future.ir.visualizer.R.id.glide_custom_view_target_tag;

        private id() {
        }
    }
}

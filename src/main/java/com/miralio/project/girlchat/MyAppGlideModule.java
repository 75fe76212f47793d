/*
 * Empty Glide module that lets Glide's annotation processor generate the app's Glide API.
 */
package com.miralio.project.girlchat;

import com.bumptech.glide.annotation.GlideModule;

import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule { }

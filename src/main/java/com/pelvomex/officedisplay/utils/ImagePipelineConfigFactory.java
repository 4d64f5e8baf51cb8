package com.pelvomex.officedisplay.utils;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import okhttp3.OkHttpClient;

/**
 * Helper class to aid in the configuration of fresco ImagePipeline.
 * This class demonstrates how to configure any cache limits and paths.
 *
 */

public class ImagePipelineConfigFactory {
  /**
   * Base directory name of image pipeline's file cache.
   */
  private static final String IMAGE_PIPELINE_CACHE_DIR = "imagepipeline_cache";

  /**
   * Config value for the default pipeline.
   */
  private static ImagePipelineConfig sImagePipelineConfig;

  /**
   * Config value for OkHttp pipeline.
   */
  private static ImagePipelineConfig sOkHttpImagePipelineConfig;


  /**
   * Builds the config only once and returns that same instance afterwards. The context passed on
   * later calls is ignored.
   */
  public static ImagePipelineConfig getImagePipelineConfig(Context context) {
    if (sImagePipelineConfig == null) {
      ImagePipelineConfig.Builder configBuilder =
          ImagePipelineConfig.newBuilder(context);
      configureCaches(configBuilder, context);
      sImagePipelineConfig = configBuilder.build();
    }
    return sImagePipelineConfig;
  }

  /**
   * Cached separately from the default config. Once built, the client passed on later calls is
   * ignored.
   */
  public static ImagePipelineConfig getOkHttpImagePipelineConfig(
      Context context,
      OkHttpClient okHttpClient) {
    if (sOkHttpImagePipelineConfig == null) {
      ImagePipelineConfig.Builder configBuilder =
          OkHttpImagePipelineConfigFactory.newBuilder(context, okHttpClient);
      configureCaches(configBuilder, context);
      sOkHttpImagePipelineConfig = configBuilder.build();
    }
    return sOkHttpImagePipelineConfig;
  }

  /**
   * Creates a new config using OkHttpNetworkFetcher with downsampling enabled.
   */
  public static ImagePipelineConfig getNewOkHttpImagePipelineConfig(
          Context context,
          OkHttpClient okHttpClient) {

    // Builds a fresh config on every call. Because it replaces the cached OkHttp config, later
    // getOkHttpImagePipelineConfig calls return this downsampling one.
    ImagePipelineConfig.Builder configBuilder = OkHttpImagePipelineConfigFactory.newBuilder(context, okHttpClient)
               .setDownsampleEnabled(true);
    configureCaches(configBuilder, context);
    sOkHttpImagePipelineConfig = configBuilder.build();
    return sOkHttpImagePipelineConfig;
  }

  /**
   * Configures disk and memory cache not to exceed some limits.
   */
  private static void configureCaches(
      ImagePipelineConfig.Builder configBuilder,
      Context context) {
    // The bitmap cache and its eviction queue are each capped at a quarter of the heap. Entry
    // counts and entry size are unlimited.
    final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
        ConfigConstants.MAX_MEMORY_CACHE_SIZE, // Max total size of elements in the cache
        Integer.MAX_VALUE,                     // Max entries in the cache
        ConfigConstants.MAX_MEMORY_CACHE_SIZE, // Max total size of elements in eviction queue
        Integer.MAX_VALUE,                     // Max length of eviction queue
        Integer.MAX_VALUE);                    // Max cache entry size
      // The disk cache lives in the app cache directory under imagepipeline_cache, capped at 1000
      // MiB (1,048,576,000 bytes).
      configBuilder
              .setBitmapMemoryCacheParamsSupplier(
                      () -> bitmapCacheParams)
              .setMainDiskCacheConfig(
                      DiskCacheConfig.newBuilder(context)
                              .setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                              .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                              .setMaxCacheSize(ConfigConstants.MAX_DISK_CACHE_SIZE)
                              .build());
  }
}

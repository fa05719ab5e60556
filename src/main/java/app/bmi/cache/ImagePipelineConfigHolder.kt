/*
 * Builds Fresco's ImagePipelineConfig with two disk caches: a main cache under the application
 * cache directory, capped at 50 MiB (30 MiB when disk space is low), and a small-image cache
 * capped at 50 MiB in both cases.
 */
package app.bmi.cache

import android.content.Context
import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.imagepipeline.core.ImagePipelineConfig

class ImagePipelineConfigHolder {
    companion object {
        /**
         * Heap limit in bytes from Runtime.maxMemory(), narrowed to Int; maxMemoryCache below
         * takes half of it.
         */
        val maxMemory = Runtime.getRuntime().maxMemory().toInt()
        private val maxMemoryCache = maxMemory / 2

        //缓存图片基础配置
        fun createImagePipelineConfig(context: Context): ImagePipelineConfig {
            //fresco 默认缓存图片路径的
            val diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.applicationContext.cacheDir)
                .setBaseDirectoryName("imagepipeline_cache")
                .setMaxCacheSize((50 * 1024 * 1024).toLong())
                .setMaxCacheSizeOnLowDiskSpace((30 * 1024 * 1024).toLong())
                .build()
            //小图片缓存路径的
            val smallImageDiskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryName("imagepipeline_cache")
                .setMaxCacheSize((50 * 1024 * 1024).toLong())
                .setMaxCacheSizeOnLowDiskSpace((50 * 1024 * 1024).toLong())
                .build()
            //缓存图片配置
            return ImagePipelineConfig.newBuilder(context)
                .setSmallImageDiskCacheConfig(smallImageDiskCacheConfig)
                .setMainDiskCacheConfig(diskCacheConfig)
                .build()
        }
    }
}

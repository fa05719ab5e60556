package app.bmi.cache

import android.content.Context
import g.a.b.b.b
import g.a.j.e.i_2

class ImagePipelineConfigHolder {
    companion object {
        /**
         * Maximum heap size in bytes, narrowed to Int.
         */
        val maxMemory = Runtime.getRuntime().maxMemory().toInt()
        private val maxMemoryCache = maxMemory / 2

        //缓存图片基础配置
        fun createImagePipelineConfig(context: Context): i_2 {
            //fresco 默认缓存图片路径的
            val diskCacheConfig = b.m(context)
                .p(context.applicationContext.cacheDir)
                .o("imagepipeline_cache")
                .q((50 * 1024 * 1024).toLong())
                .r((30 * 1024 * 1024).toLong())
                .n()
            //小图片缓存路径的
            val smallImageDiskCacheConfig = b.m(context)
                .o("imagepipeline_cache")
                .q((50 * 1024 * 1024).toLong())
                .r((50 * 1024 * 1024).toLong())
                .n()
            //缓存图片配置
            return i_2.K(context)
                .J(smallImageDiskCacheConfig)
                .K(diskCacheConfig)
                .I()
        }
    }
}

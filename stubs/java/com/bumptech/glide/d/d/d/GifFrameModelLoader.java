// Stands in for Glide 3.7.0's package-private load.resource.gif.GifFrameModelLoader, which f
// (GifFrameLoader's copy) cannot reach from this package: it hands the decoder itself on as the data.
package com.bumptech.glide.d.d.d;

import com.bumptech.glide.Priority;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

class GifFrameModelLoader implements ModelLoader<GifDecoder, GifDecoder> {
    @Override
    public DataFetcher<GifDecoder> getResourceFetcher(final GifDecoder model, int width, int height) {
        return new DataFetcher<GifDecoder>() {
            @Override
            public GifDecoder loadData(Priority priority) {
                return model;
            }

            @Override
            public void cleanup() {
            }

            @Override
            public String getId() {
                return String.valueOf(model.getCurrentFrameIndex());
            }

            @Override
            public void cancel() {
            }
        };
    }
}

package androidx.profileinstaller;

import com.belrivia.collector.viewmodel.ContentQueryLiveData;

/**
 * The app's result hand-over for {@link ContentQueryLiveData} (kind 1): run on the live data's
 * handler, it delivers a loaded id only when no newer load has started since.
 */
public final class b_2 implements Runnable {

    public final int generation;
    public final int kind;
    public final ContentQueryLiveData<Long> outer;
    public final Long id;

    public b_2(int generation, int kind, ContentQueryLiveData<Long> outer, Long id) {
        this.generation = generation;
        this.kind = kind;
        this.outer = outer;
        this.id = id;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                if (generation == outer.latestGeneration) {
                    outer.dispatch(id);
                }
                break;
            default:
                throw new IllegalStateException("Unsupported task kind.");
        }
    }
}

package zenrarex.com.tmfilemanager.utils.rx;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class RxUtils {

    /**
     * For retryWhen: resubscribes after any error, up to retries times, waiting delayMs before
     * each new try. After the last try the error goes on downstream.
     */
    public static class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {
        private final int retries;
        private final int delayMs;

        public RetryWithDelay(int retries, int delayMs) {
            this.retries = retries;
            this.delayMs = delayMs;
        }

        @Override
        public Observable<?> call(Observable<? extends Throwable> errors) {
            final int[] count = {0};
            return errors.flatMap(error -> {
                if (++count[0] <= retries) {
                    return Observable.timer(delayMs, TimeUnit.MILLISECONDS);
                }
                return Observable.error(error);
            });
        }
    }
}

/*
 * Produces a fresh value on each create() call, chosen by the type fixed at construction. Most
 * types map to an EventDispatcher built with a particular argument. Type 3 gives a random integer,
 * and type 4 gives the result of DiffDevOAuthFactory.getDiffDevOAuth().
 */
package app.bridge;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;

import functions.ValueFactory;

import random.Randoms;

public final class ProviderFactory implements ValueFactory {
    public final int type;

    public ProviderFactory(int type) {
        this.type = type;
    }

    @Override
    public final Object create() {
        switch (this.type) {
            case 0:
                return new EventDispatcher(0);
            case 1:
                return new EventDispatcher(1);
            case 2:
                return new EventDispatcher(1);
            case 3:
                // nextInt(2147418112) yields 0 to 2147418111, so adding 65536 gives a value from
                // 65536 up to Integer.MAX_VALUE inclusive, without overflow.
                return Integer.valueOf(Randoms.DEFAULT.impl().nextInt(2147418112) + 65536);
            case 4:
                return DiffDevOAuthFactory.getDiffDevOAuth();
            case 5:
                return new EventDispatcher(2);
            case 6:
                return new EventDispatcher(3);
            case 7:
                return new EventDispatcher(3);
            case 8:
                return new EventDispatcher(5);
            default:
                return new EventDispatcher(4);
        }
    }
}

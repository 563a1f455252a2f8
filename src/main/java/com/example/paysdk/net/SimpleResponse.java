package com.example.paysdk.net;

/**
 * An HTTP answer as WalletNetCallback sorts it: the status code and either the success body or
 * the failure body.
 */
public class SimpleResponse<S, F> {

    private final int code;
    private final S succeed;
    private final F failed;

    private SimpleResponse(Builder<S, F> builder) {
        code = builder.code;
        succeed = builder.succeed;
        failed = builder.failed;
    }

    public static <S, F> Builder<S, F> newBuilder() {
        return new Builder<>();
    }

    /**
     * True only for status 200, the one status whose body WalletNetCallback puts into succeed.
     */
    public boolean isSucceed() {
        return code == 200;
    }

    public S succeed() {
        return succeed;
    }

    public F failed() {
        return failed;
    }

    public static class Builder<S, F> {
        private int code;
        private S succeed;
        private F failed;

        public Builder<S, F> code(int code) {
            this.code = code;
            return this;
        }

        public Builder<S, F> succeed(S succeed) {
            this.succeed = succeed;
            return this;
        }

        public Builder<S, F> failed(F failed) {
            this.failed = failed;
            return this;
        }

        public SimpleResponse<S, F> build() {
            return new SimpleResponse<>(this);
        }
    }
}

/*
 * Runs one social-service request chosen by opCode on its args and reports a result number and a
 * status to an optional callback. configure sets opCode, args and callback before run and returns
 * this, so the two calls can be chained.
 */
package app;

final class SocialServiceTask implements Runnable {
    private int opCode;
    private Object[] args;
    private RequestCallback callback;

    // Status passed to the callback: 1 done, 2 service failure, 0 otherwise.
    @Override
    public final void run() {
        // The result stays 0 unless a case sets it, so failed requests report 0.
        Number result = 0;
        int status = 0;
        try {
            switch (opCode) {
                case 0:
                    ServiceLocator.socialService.a((String) args[0]);
                    status = 1;
                    break;
                case 1:
                    boolean unlocked = ServiceLocator.socialService.b((String) args[0]);
                    // The boolean answer is passed on as 1 or 0.
                    result = unlocked ? 1 : 0;
                    status = 1;
                    break;
                case 2:
                    boolean friend = ServiceLocator.socialService.c((String) args[0]);
                    result = friend ? 1 : 0;
                    status = 1;
                    break;
                case 8:
                    try {
                        result = ServiceLocator.socialService.e((String) args[0]);
                        status = 1;
                    } catch (mominis.gameconsole.services.k e) {
                        status = 0;
                    }
                    break;
                case 9:
                    ServiceLocator.socialService.a((String) args[0], ((Float) args[1]).floatValue());
                    result = 1;
                    status = 1;
                    break;
                default:
                    // This exception is not of the caught type, so it leaves run before the
                    // callback is reached.
                    throw new IllegalArgumentException("Unknown mRequest code: " + opCode + " for social service.");
            }
        } catch (mominis.gameconsole.services.i e) {
            status = 2;
        }
        if (callback != null) {
            callback.onResult(result, status);
        }
    }

    public final SocialServiceTask configure(int opCode, Object[] args, RequestCallback callback) {
        this.opCode = opCode;
        this.args = args;
        this.callback = callback;
        return this;
    }
}

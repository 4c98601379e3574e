/*
 * Returns fixed one-element iterators of Android coroutine providers, and rethrows any failure
 * while building them as ServiceConfigurationError, the error type a ServiceLoader iterator
 * raises.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

// Supplies the coroutine service providers directly, in place of a ServiceLoader lookup.
public final class ServiceProviders {
   /**
    * Each call builds a new AndroidDispatcherFactory, so no factory instance is shared between
    * calls.
    */
   public static Iterator<MainDispatcherFactory> loadMainDispatcherFactories() {
      try {
         Iterator<MainDispatcherFactory> factories = Arrays.asList(new MainDispatcherFactory[]{
               new AndroidDispatcherFactory()
            })
            .iterator();
         return factories;
      } catch (Throwable e) {
         // The caught throwable stays attached as the cause, and its message may be null.
         throw new ServiceConfigurationError(e.getMessage(), e);
      }
   }

   public static Iterator<CoroutineExceptionHandler> loadCoroutineExceptionHandlers() {
      try {
         // Same pattern, with one AndroidExceptionPreHandler that is also new on every call.
         Iterator<CoroutineExceptionHandler> handlers = Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
         return handlers;
      } catch (Throwable e) {
         throw new ServiceConfigurationError(e.getMessage(), e);
      }
   }
}

package com.obrevo.protocol;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obrevo.service.GameSdkManager;
import com.obrevo.service.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * GameSdkManager's static block fills the registry; every name a caller looks up must hand back an
 * object of that type (the lookup's cast fails only at the caller otherwise).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceRegistryTest {

    private static final Class<?>[] LOOKED_UP = {
            GameEventListener.class, GameStartListener.class, BandWidthProtocol.class,
            GameInterceptor.class, GameSessionResettable.class, TouchReportFilter.class,
            SdkReporter.class, GameReporter.class, TenantConfigProvider.class,
            SerializeFailService.class, SuperResolutionSoLoader.class, SuperResolutionManager.class,
            ActivityStateService.class, SuperResolutionService.class, SuperResolutionHandler.class,
            NetworkMeasurer.class, CpuModelProvider.class,
    };

    @Test
    public void everyLookedUpNameGivesAnObjectOfThatType() {
        GameSdkManager.getInstance();
        for (Class<?> name : LOOKED_UP) {
            Object service = ServiceManager.getService(name);
            assertNotNull(name.getName() + " is not registered", service);
            assertTrue(name.getName() + " holds a " + service.getClass().getName(), name.isInstance(service));
        }
        // The touch filter that WLCGAdapter asks for is the one reset at game exit.
        assertSame(ServiceManager.getService(GameSessionResettable.class), ServiceManager.getService(TouchReportFilter.class));
    }
}

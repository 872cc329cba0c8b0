/*
 * Builds Struts2 metric names by filling the {appName} and {action} placeholders of a metric name
 * template, and caps how many distinct application/action pairs get their own metric. The app name
 * comes from the front boundary path, and the action name comes from calling getName by reflection
 * on the last invocation parameter. Both names are also stored in the InvocationData so
 * Struts2Tracer can add them as trace parameters. Pairs already seen keep their name, new pairs
 * are admitted while a shared counter stays within the clamp from Struts2ActionClampConfiguration,
 * and later ones report under "Default". The agent, feedback channel, pair set and counter are
 * static and shared by every instance.
 */
package com.ca.apm.agent.Struts2Monitoring;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.INameFormatter;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.adt.IGuaranteedCounter;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Struts2NameFormatter implements INameFormatter
{

    private static IAgent fAgent;
    private static IModuleFeedbackChannel fModuleFeedback;
    private static final Module kModule = new Module("Struts2Monitoring");

    public static final String kAppNamePlaceHolder = "{appName}";
    public static final String kAppNameDefault = "Struts2 Application";

    public static final String kActionNamePlaceHolder = "{action}";
    public static final String kActionDefaultName = "Default";
    /**
     * Concurrent set of "app:action" keys that already have their own metric; nothing in this code
     * removes entries.
     */
    private static Set<String> fUniqueAppActionSet;
    private static IGuaranteedCounter fUniqueAppActionCount;
    private static volatile boolean isInitialized = false;

    /**
     * The body runs once per class; later constructors return early, so all instances share one
     * set and one counter.
     */
    private static void initalizeStructuresForClamp(IAgent agent)
    {
        if (isInitialized) {
            return;
        }

        fUniqueAppActionCount = agent.IAgent_getGuaranteedCounter();
        fUniqueAppActionSet = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        isInitialized = true;
    }

    public Struts2NameFormatter(IAgent agent)
    {
        fAgent = agent;
        fModuleFeedback = fAgent.IAgent_getModuleFeedback();
        initalizeStructuresForClamp(agent);
    }

    @Override
    public String INameFormatter_format(String name, InvocationData data)
    {
        // The app name is resolved before the action because the clamp key joins both.
        if (name != null) {

            // name formatting for application
            String appName = getAppNameFromInocationData(data);
            name = name.replace(kAppNamePlaceHolder, appName);

            String actionName = getActionNameFromInvocationData(data);
            actionName = applyAppActionClamp(appName, actionName, data);
            name = name.replace(kActionNamePlaceHolder,  actionName);
        }
        else
        {
            fModuleFeedback.error("Invalid pbd syntax for metric expression of Struts2");
            return "UNKNOWN";
        }

        return name;
    }

    /**
     * Utility method to extract the application name from the frontend boundary
     * @param data
     *            - invocationalData
     * @return application name (the segment following "Apps|" in the frontend)
     */
    public String getAppNameFromInocationData(InvocationData data)
    {
        // Example: the front boundary "Frontends|Apps|Shop|URLs" is split after the first "Apps|"
        // into "Shop|URLs", and the segment before the next pipe gives "Shop". Without a front
        // boundary, or without "Apps|", the default name is kept.
        String appName = kAppNameDefault;
        if (data.hasFrontBoundary())
        {
            String frontend = data.getFrontBoundary();
            if (frontend != null)
            {
                if (frontend.contains("Apps|"))
                {
                    String frontendSubstring = frontend.split("Apps\\|", 2)[1];
                    appName = frontendSubstring.split("\\|")[0];
                }
            }
        }

        // Stored under the placeholder key so Struts2Tracer can read it back as the Application
        // Name trace parameter.
        data.put(kAppNamePlaceHolder, appName);

        return appName;
    }

    /**
     * Utility method to retrieve the Struts2 action name from the last invocation parameter.
     *
     * @param : InvocationData
     * @return name of Struts2 action
     */
    public String getActionNameFromInvocationData(InvocationData data)
    {

        String serviceActionNameStr = "Action Name";
        Object serviceAction = null;

        // Fewer than three parameters means the instrumented method is not the expected one, so
        // "UNKNOWN" is returned instead of the "Action Name" fallback.
        if (data.getInvocationParameterCount() >= 3)
        {

            try
            {

                // The last parameter must expose a public no-argument getName; passing null as the
                // parameter types and as the arguments is treated as none.
                serviceAction = data.getInvocationParameterAsObject((data.getInvocationParameterCount() - 1));

                // Get action name via reflection

                final Method serviceActionMethod = serviceAction.getClass().getMethod("getName", null);
                serviceActionMethod.setAccessible(true);

                final Object serviceActionName = serviceActionMethod.invoke(serviceAction, null);

                // A null or non-String result keeps the "Action Name" fallback, which is also what
                // each caught reflection failure returns.
                if (serviceActionName != null && serviceActionName instanceof String)
                {
                    serviceActionNameStr = serviceActionName.toString();
                }
                else
                {
                    fModuleFeedback.warn("No Struts2 action name available.");
                }
            }
            catch (final SecurityException e)
            {

                fModuleFeedback.error("Cannot retrieve Struts2 Action name " + e.getMessage());

                if (fModuleFeedback.isDebugEnabled(kModule))
                {
                    fModuleFeedback.debug(kModule, "Cannot retrieve Struts2 Action name ", e);
                }

            }
            catch (final NoSuchMethodException e)
            {

                fModuleFeedback.error("Cannot retrieve Struts2 Action name " + e.getMessage());

                if (fModuleFeedback.isDebugEnabled(kModule))
                {
                    fModuleFeedback.debug(kModule, "Cannot retrieve Struts2 Action name ", e);
                }

            }
            catch (final IllegalArgumentException e)
            {

                fModuleFeedback.error("Cannot retrieve Struts2 Action name " + e.getMessage());

                if (fModuleFeedback.isDebugEnabled(kModule))
                {
                    fModuleFeedback.debug(kModule, "Cannot retrieve Struts2 Action name ", e);
                }

            }
            catch (final IllegalAccessException e)
            {

                fModuleFeedback.error("Cannot retrieve Struts2 Action name " + e.getMessage());

                if (fModuleFeedback.isDebugEnabled(kModule))
                {
                    fModuleFeedback.debug(kModule, "Cannot retrieve Struts2 Action name ", e);
                }

            }
            catch (final InvocationTargetException e)
            {

                fModuleFeedback.error("Cannot retrieve Struts2 Action name " + e.getMessage());

                if (fModuleFeedback.isDebugEnabled(kModule))
                {
                    fModuleFeedback.debug(kModule, "Cannot retrieve Struts2 Action name ", e);
                }
            }
        }
        else
        {
            // Unknown action name
            fModuleFeedback.error("Check the instrumented method in struts.pbd  (Should be serviceAction() of Dispatcher class)");
            return "UNKNOWN";
        }
        return serviceActionNameStr;
    }

    private static String applyAppActionClamp(String appName, String actionName, InvocationData data)
    {

        // The real action name is recorded for the trace even when the metric name is replaced by
        // "Default".
        data.put(kActionNamePlaceHolder, actionName);
        final String jointAppActionKey = appName + ":" + actionName;
        String result = actionName;

        // Known pairs skip the counter, so repeated requests do not use up clamp slots.
        if (fUniqueAppActionSet.contains(jointAppActionKey))
        {
            return result;
        }

        // A pair rejected by the clamp is not added to the set, so it is checked again on each
        // later request and stays under Default while the counter is full.
        if (checkAppActionClamp() == false) {
            result = kActionDefaultName;
            data.put(Struts2Tracer.kActionNormalizationTraceParamKey, String.valueOf(true));
        }
        else
        {
            // add returns false when another thread inserted the same key after the contains
            // check; prev() is then called on the counter for that duplicate.
            boolean canInsert = fUniqueAppActionSet.add(jointAppActionKey);
            if (!canInsert)
                fUniqueAppActionCount.prev();
        }

        return result;
    }

    private static boolean checkAppActionClamp()
    {
        int clampValue = Struts2ActionClampConfiguration.getClampValue();

        // A negative clamp disables the limit and leaves the counter untouched. With a clamp of
        // 100, a value of 100 from next() logs the info message and is accepted, while 101 calls
        // prev() and rejects the pair.
        if (clampValue >= 0)
        {
            int uniqueAppActionCount = fUniqueAppActionCount.next();

            // Reaching the clamp value is still allowed; anything beyond it is rejected
            if (uniqueAppActionCount >= clampValue)
            {
                if (uniqueAppActionCount == clampValue)
                {
                    fModuleFeedback.info("Unique Struts2 Action clamp of " + clampValue + " reached, All new Action metrics will now report under the Default group.");
                    return true;
                }

                fUniqueAppActionCount.prev();
                return false;
            }
        }
        return true;
    }

}

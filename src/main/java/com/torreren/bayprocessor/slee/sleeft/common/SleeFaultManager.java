/*
 * Runs the fault-tolerance side of one SLEE process. It reads fault-tolerance settings from the
 * configuration repository. When checkpointing ends up enabled, it builds and connects a JGroups
 * control channel and data channel, stores them in SleeInternalContext, and starts the shared
 * MessageSender and MessageReceiver. The role methods each build a ControlMessage whose
 * ControlContext carries this process's signaling address, control-channel port, start time and
 * role values, and hand it to MessageSender for the peer group. becomeActive and becomeStandby
 * block on a monitor until initialize has finished, while changeRole, suicide and
 * notifyServiceUpgrade only check that both channels are stored. changeState drives the lifecycle:
 * value 0 initializes, and value 2 sets the checkpoint proxy's shutdown flag, waits, then leaves
 * the group.
 */
package com.torreren.bayprocessor.slee.sleeft.common;

import com.torreren.bayprocessor.agent.MComponent;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.InitializationFailedException;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.sleeft.channel.ChannelProviderFactory;
import com.torreren.bayprocessor.slee.sleeft.channel.JGroupsControlChannelProvider;
import com.torreren.bayprocessor.slee.sleeft.channel.JGroupsDataChannelProvider;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointPolicyManager;
import com.torreren.bayprocessor.slee.sleeft.control.ControlContext;
import com.torreren.bayprocessor.slee.sleeft.control.ControlMessage;

/**
 * Single shared instance reached through getInstance. It holds only the trace service and the init
 * monitor; all other fault-tolerance state is read from and written to SleeInternalContext.
 */
public class SleeFaultManager implements MComponent {

    private TraceService ts = null;
    /**
     * Created eagerly when the class loads, so the constructor fetches the trace service at that
     * moment. ts is assigned only there, so a trace service that becomes available later is never
     * picked up.
     */
    private static SleeFaultManager self = new SleeFaultManager();

    /* To syncronize the thread which call becomeActive and becomeStandby
     * and Jgroups Channel creation
     */
    Object jgroupInitDone = new Object();
    /**
     * Set to true at the end of an initialize run that did not throw, and no method shown resets
     * it. becomeActive and becomeStandby read it without the lock as a fast path; it is written
     * and waited on only while holding jgroupInitDone.
     */
    boolean jgroupInitFlag = false;

    /**
     * Private, so the eager instance from getInstance is the only one.
     */
    private SleeFaultManager() {
        ts = BaseContext.getTraceService();   
    }

    public static SleeFaultManager getInstance() {
        return self;
    }

    /**
     * Reads FT mode, connect mode, checkpoint flag and channel config file, and writes the derived
     * settings to SleeInternalContext. Only if checkpointing ends up enabled does it create the
     * channels and messaging. Last, it releases threads waiting in becomeActive or becomeStandby.
     */
    public void initialize() throws InitializationFailedException {
        ts.trace(0,
                 0,
                 "SleeFaultManager.java",
                 "initialize", "IN");
        // Read the SLEE configuration
        ConfigRepository cfgRep = SleeInternalContext.getConfigRepository();
        // Reading SLEE Fault Tolerant Mode from SLEE Configuration
        int ftMode = new Integer(cfgRep.getValue(ParameterName.SLEE_FT_MODE)); 
        // The Integer parse just above throws NumberFormatException on a missing or non-numeric
        // value. That happens before the try below, so it leaves initialize unwrapped; changeState
        // still catches it as an Exception.
        SleeInternalContext.setSleeFTMode(ftMode);
        // Reading SLEE Connect Mode from SLEE Configuration
        int connectMode = new Integer(cfgRep.getValue(ParameterName.SLEE_CCM_CONNECT_MODE));
        // Reading "Enable Checkpointing" Flag from SLEE Configuration
        boolean cpFlag = new 
            Boolean(cfgRep.getValue(ParameterName.IS_SLEE_CHECKPOINTING));
        // cpFlag comes from new Boolean(String), which yields true only for "true" in any letter
        // case. A missing value, or "yes", gives false.
        String channelConfigFile = cfgRep.getValue(ParameterName.JGROUP_CHANNEL_CONFIG);

        // Set SLEE Connect Mode and Checkpoint flag as proper values when SLEE is running in Non-FT mode.
        if (1 == ftMode) {   
            // Mode 1 overrides the configured values. With ftMode 1 and IS_SLEE_CHECKPOINTING set
            // to "true", checkpointing is still off and connect mode becomes 0, so the channel
            // block below is skipped.
            SleeInternalContext.setCheckpointFlag(false);
            SleeInternalContext.setSleeConnectMode(0);
        } else {
            // Any other mode value, such as 2, takes the configured connect mode and checkpoint
            // flag as read.
            SleeInternalContext.setCheckpointFlag(cpFlag);
            SleeInternalContext.setSleeConnectMode(connectMode);
        }
        ts.trace(0,
                 0,
                 "SleeFaultManager.java",
                 "initialize",
                 "SLEEFT Mode = "
                 + SleeInternalContext.getSleeFTMode() + " SLEEFT Connect Mode = "
                 + SleeInternalContext.getSleeConnectMode() + " SLEE Checkpoint Flag = "
                 + SleeInternalContext.isCheckpointEnable()
                 );
        // The flag read back from the context, not cpFlag, decides whether channels are built.
        // When it is false this method stores no channels, so the role methods later fail their
        // null checks and throw.
        try {
            // If SLEE checkpointing is enabled..
            if (true == SleeInternalContext.isCheckpointEnable()) {
                // Create JGroups' Channels
                // Message Sender/Receiver are to be initialized 
                MessageSender.getInstance().initialize();
                // Sender and receiver are initialized before the channels because the receiver and
                // its message queue are handed to both channels below. They are activated only
                // after both channels connect and are stored.
                MessageReceiver.getInstance().initialize();
                //Checkpoint Policy Manager should be initialized here
                CheckpointPolicyManager.getInstance().initialize();

                // Make sure that the channel config file is not null.
                if (null == channelConfigFile) {
                    ts.trace(0,
                             0,
                             "SleeFaultManager.java",
                             "initialize",
                             "JGroups' Channel Configuration File Name is null.");
                    // Thrown inside the try, so the catch below rewraps it in a new
                    // InitializationFailedException with the same message.
                    throw new InitializationFailedException("Channel configFileName is NULL.");
                }
                ChannelProviderFactory factory = ChannelProviderFactory.getInstance();
                // The factory is initialized with the config file before either channel provider
                // is requested from it.
                factory.initialize(channelConfigFile);  
                MessageFactory msgFactory = MessageFactoryImpl.getInstance();

                // Create & connect Control Channel.
                JGroupsControlChannelProvider controlChannel = 
                    (JGroupsControlChannelProvider)factory.getControlChannelProvider();
                // Both channels get the same receiver as manager, the same receiver queue and the
                // same message factory, so control and data traffic arrive through one inbound
                // queue.
                controlChannel.setChannelManager(MessageReceiver.getInstance());
                controlChannel.registerMessageQueue(MessageReceiver.getInstance().getMessageQueue());
                controlChannel.setMessageFactory(msgFactory); 
                controlChannel.connect();
                // connect is followed by an explicit isConnected check, so a connect call that
                // returns without joining still fails initialization.
                if (false == controlChannel.isConnected()) {
                    ts.trace(0,
                             0,
                             "SleeFaultManager.java",
                             "initialize",
                             "Couldn't connect JGroups' Control Channel.");
                    throw new InitializationFailedException("Control Channel-connect fail");
                }

                // Create & Connect Data Channel.
                JGroupsDataChannelProvider dataChannel = 
                    (JGroupsDataChannelProvider)factory.getDataChannelProvider();
                dataChannel.setChannelManager(MessageReceiver.getInstance());
                dataChannel.registerMessageQueue(MessageReceiver.getInstance().getMessageQueue());
                dataChannel.setMessageFactory(msgFactory);
                // The data channel is connected only after the control channel succeeded; a
                // control-channel failure leaves the data channel unconnected.
                dataChannel.connect();
                if (false == dataChannel.isConnected()) {
                    ts.trace(0,
                             0,
                             "SleeFaultManager.java",
                             "initialize",
                             "Couldn't connect JGroups' Data Channel.");
                    throw new InitializationFailedException("Data Channel-connect fail");
                }

                // Save Channel instances into SLEE Internal Context to retrieve them later..
                SleeInternalContext.setControlChannel(controlChannel);
                // Both channels are stored only after both connected. The other methods test these
                // two getters for null to decide whether channel setup succeeded.
                SleeInternalContext.setDataChannel(dataChannel);

                // Activate Message Sender/Receiver...
                MessageSender.getInstance().activate();
                MessageReceiver.getInstance().activate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The stack trace is printed before rethrowing; only the message of the caught
            // exception is carried over, not the exception itself as a cause.
            throw new InitializationFailedException(ex.getMessage());
        }

        try {
            // Reached only after the block above finished without throwing, including when
            // checkpointing is off. Setting the flag under the same lock the waiters use means a
            // waiter cannot miss the signal between its check and its wait; notifyAll wakes every
            // thread parked in becomeActive or becomeStandby.
            synchronized (jgroupInitDone) {
                jgroupInitFlag = true;
                jgroupInitDone.notifyAll();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new InitializationFailedException(ex.getMessage());
        }

        ts.trace(0,
                 0,
                 "SleeFaultManager.java",
                 "initialize", "OUT");
    }

    /**
     * Waits for initialize, then announces this process to the peers with a PROCESSUP control
     * message carrying new role 1, and records role 1 locally only after the send returns. Throws
     * RuntimeException if the channels were never stored or the send fails.
     */
    public void becomeActive() {
        ts.trace(0,
                 0,
                 "SleeFaultManager.java",
                 "becomeActive", "IN");
        // Announce this SLEE as ACTIVE to the other peers in the group.
        // Wait for Jgroups' channels to be initialized.
        if (false == jgroupInitFlag) {
            // The unlocked check only decides whether to log and take the lock; the loop below
            // repeats the check under the lock.
            ts.trace(5,
                     0,
                     "SleeFaultManager.java",
                     "becomeActive",
                     "JGroup Channels are not Initialized. Waiting.....");
            try {
                synchronized (jgroupInitDone) {
                    // A loop rather than a single wait, so a spurious wakeup sends the thread back
                    // to waiting until the flag is really true.
                    while (false == jgroupInitFlag) {
                        jgroupInitDone.wait();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // An InterruptedException from wait lands here and becomes an unchecked
                // RuntimeException, so the caller sees a failure instead of a normal return.
                throw new RuntimeException("JGroup Channels are not created.");
            }
        }
        // After the wait the flag is true even when checkpointing was disabled, so this null check
        // is what rejects a process without channels.
        if (null != SleeInternalContext.getDataChannel() 
                && null != SleeInternalContext.getControlChannel()) {
            ts.trace(5,
                     0,
                     "SleeFaultManager.java",
                     "becomeActive",
                     "JGroup Channels are Initialized.");           
            try {
                ControlMessage ctrlMessage = null; 
                ControlContext ctxt = null;
                MessageFactory factory = MessageFactoryImpl.getInstance();
                // The created message is cast to ControlMessage; if the factory returned another
                // type for this code, the ClassCastException would be caught below and reported as
                // a failure to become ACTIVE.
                ctrlMessage = (ControlMessage)factory.createMessage(
                                      (short) MessageTypeDefs.PEER_MSGTYP_CONTROL_MESSAGE, PeerMessage.MESSAGE_OUT);
                ctrlMessage.setControlMessageType(MessageTypeDefs.CTRL_MSGTYP_PROCESSUP); 
                ctxt = new ControlContext(SleeInternalContext.getSleeContext()); 
                ctxt.setProcessHost(SleeInternalContext.getSignalingIPAddress());
                // The advertised port is the control channel's local port, sent together with the
                // signaling IP address held in the context.
                short port = 
                    SleeInternalContext.getControlChannel().getChannelLocalPort();
                ctxt.setProcessPort(port);

                // Role 1 is the value this method announces and later stores. becomeStandby uses
                // 2, and changeRole moves from 2 to 1.
                ctxt.setNewRole(1);
                ctxt.setProcessStartTime((SleeInternalContext.getSleeStartTime()));
                ctrlMessage.setControlContext(ctxt); 
                // Send the ControlContext in the form of the ControlMessage
                // to all the Peers in a group.
                MessageSender.getInstance().sendMessage(ctrlMessage);
                // Set after sendMessage, so if sending throws, the local role is left unchanged.
                SleeInternalContext.setMyRole(1);
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new RuntimeException("Couldn't become ACTIVE.");
            }
        } else {
            ts.trace(0,
                     0,
                     "SleeFaultManager.java",
                     "becomeActive",
                     "JGroup Channels are not created. Cannot become ACTIVE.");
            throw new RuntimeException("JGroup Channels are not created.");
        }
        ts.trace(0,
                 0,
                 "SleeFaultManager.java",
                 "becomeActive", "OUT");
    }

    /**
     * Same wait and checks as becomeActive, and the same PROCESSUP message type, but with new role
     * 2 and the list of services active in the generic dispatcher. Local role 2 is set only after
     * the send.
     */
    public void becomeStandby() {
        ts.trace(0,
                 0,
                 "SleeFaultManager.java",
                 "becomeStandby", "IN");
        if (false == jgroupInitFlag) {
            ts.trace(5,
                     0,
                     "SleeFaultManager.java",
                     "becomeStandby",
                     "JGroup Channels are not Initialized. Waiting.....");
            try {
                synchronized (jgroupInitDone) {
                    while (false == jgroupInitFlag) {
                        jgroupInitDone.wait();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new RuntimeException("JGroup Channels are not created.");
            }
        }
        if (null != SleeInternalContext.getDataChannel() 
                && null != SleeInternalContext.getControlChannel()) {
            ts.trace(5,
                     0,
                     "SleeFaultManager.java",
                     "becomeStandby",
                     "JGroup Channels are Initialized.");   
            try {
                ControlMessage ctrlMessage = null; 
                ControlContext ctxt = null;
                MessageFactory factory = MessageFactoryImpl.getInstance();
                ctrlMessage = (ControlMessage)factory.createMessage(
                                     (short) MessageTypeDefs.PEER_MSGTYP_CONTROL_MESSAGE, PeerMessage.MESSAGE_OUT);
                ctrlMessage.setControlMessageType(MessageTypeDefs.CTRL_MSGTYP_PROCESSUP);
                ctxt = new ControlContext(SleeInternalContext.getSleeContext());
                ctxt.setProcessHost(SleeInternalContext.getSignalingIPAddress());
                short port = 
                    SleeInternalContext.getControlChannel().getChannelLocalPort();
                ctxt.setProcessPort(port);

                ctxt.setNewRole(2);
                ctxt.setProcessStartTime(SleeInternalContext.getSleeStartTime());
                // Only this standby announcement and notifyServiceUpgrade attach the active
                // services list; becomeActive and changeRole do not.
                ctxt.setActiveServices(SleeInternalContext.getGenericDispatcher().getActiveServices());
                ctrlMessage.setControlContext(ctxt);
                //Send the ControlContext in the form of the ControlMessage
                //to all the Peers in a group.
                MessageSender.getInstance().sendMessage(ctrlMessage);
                SleeInternalContext.setMyRole(2);
            } catch (Exception ex) { 
                ex.printStackTrace();
                throw new RuntimeException("Couldn't become STANDBY.");
            }
        } else {
            ts.trace(0,
                     0,
                     "SleeFaultManager.java",
                     "becomeStandby",
                     "JGroup Channels are not created. Cannot become STANDBY.");
            throw new RuntimeException("JGroup Channels are not created.");
        }
        ts.trace(0,
                 0,
                 "SleeFaultManager.java",
                 "becomeStandby", "OUT");
    }

    /**
     * Unlike becomeActive, it does not wait for initialize: if called before the channels are
     * stored, it throws at once. It switches this process to role 1, turns checkpointing off, and
     * sends ROLECHANGED with old role 2 and new role 1.
     */
    public void changeRole() {
        ts.trace(0,
                 0,
                 "SleeFaultManager.java",
                 "changeRole", "IN");
        if (null != SleeInternalContext.getDataChannel() 
                && null != SleeInternalContext.getControlChannel()) {
            try {
                // Become active and disable check pointing before announcing
                // the role change.
                SleeInternalContext.setMyRole(1);
                SleeInternalContext.setCheckpointFlag(false);
                ControlMessage ctrlMessage = null;
                ControlContext ctxt = null;
                MessageFactory factory = MessageFactoryImpl.getInstance();
                ctrlMessage = (ControlMessage)factory.createMessage(
                                     (short) MessageTypeDefs.PEER_MSGTYP_CONTROL_MESSAGE, PeerMessage.MESSAGE_OUT);
                ctrlMessage.setControlMessageType(MessageTypeDefs.CTRL_MSGTYP_ROLECHANGED);
                ctxt = new ControlContext(SleeInternalContext.getSleeContext());
                ctxt.setProcessHost(SleeInternalContext.getSignalingIPAddress());
                short port =
                    SleeInternalContext.getControlChannel().getChannelLocalPort();
                ctxt.setProcessPort(port);

                ctxt.setNewRole(1);
                ctxt.setOldRole(2);
                ctxt.setProcessStartTime((SleeInternalContext.getSleeStartTime()));
                // One timestamp feeds both the message and the context. For example, a reading of
                // 5000 ms is sent as the role-change time and later stored as the active
                // transition time.
                long transitionTime = System.currentTimeMillis();
                ctxt.setRoleChangeTime(transitionTime);
                ctrlMessage.setControlContext(ctxt);
                //Send the ControlContext in the form of the ControlMessage
                //to all the Peers in a group.
                MessageSender.getInstance().sendMessage(ctrlMessage);
                // Stored only after the send succeeded; a failed send leaves the previous
                // transition time in the context.
                SleeInternalContext.setActiveTransitionTime(transitionTime);
            } catch (Exception ex) { 
                ex.printStackTrace();
                throw new RuntimeException("Couln't change role.");
            }
        } else {
            ts.trace(0,
                     0,
                     "SleeFaultManager.java",
                     "changeRole",
                     "JGroup Channels are not created. Cannot change role.");
            throw new RuntimeException("JGroup Channels are not created.");
        }
        ts.trace(0,
                 0,
                 "SleeFaultManager.java",
                 "changeRole", "OUT");
    }

    /**
     * Sends PROCESSDOWN carrying the current role as both old and new role, stops bulk
     * checkpointing when that role is 1, then deactivates messaging and disconnects both channels.
     * Without stored channels it returns quietly. Exceptions inside the try are printed and not
     * rethrown.
     */
    public void suicide() {
        ts.trace(0,
                 0,
                 "SleeFaultManager.java",
                 "sucide", "IN");
        if (null != SleeInternalContext.getDataChannel() 
                && null != SleeInternalContext.getControlChannel()) {
            try {
                // Send Process Down Message.
                ControlContext ctxt = null;
                ControlMessage ctrlMessage = null;
                MessageFactory factory = MessageFactoryImpl.getInstance();
                ctrlMessage = (ControlMessage)factory.createMessage(
                                     (short) MessageTypeDefs.PEER_MSGTYP_CONTROL_MESSAGE, PeerMessage.MESSAGE_OUT);
                ctrlMessage.setControlMessageType(MessageTypeDefs.CTRL_MSGTYP_PROCESSDOWN);
                ctxt = new ControlContext(SleeInternalContext.getSleeContext());
                ctxt.setProcessHost(SleeInternalContext.getSignalingIPAddress());
                short port =
                    SleeInternalContext.getControlChannel().getChannelLocalPort();
                ctxt.setProcessPort(port);

                // A process in role 2, for example, sends old role 2 and new role 2; only the
                // message type differs from the role announcements.
                ctxt.setNewRole(SleeInternalContext.getMyRole());
                ctxt.setOldRole(SleeInternalContext.getMyRole());
                ctxt.setProcessStartTime((SleeInternalContext.getSleeStartTime()));

                ctrlMessage.setControlContext(ctxt);
                //Send the ControlContext in the form of the ControlMessage
                //to all the Peers in a group.
                MessageSender.getInstance().sendMessage(ctrlMessage);

                // If Bulk Checkpointing is in progress, stop it.
                int myrole = SleeInternalContext.getMyRole();
                // Checked after the down message is sent; when the role is not 1, the CCM proxy is
                // not consulted.
                if(myrole == 1
                    && SleeInternalContext.getCCMProxy().isBulkCheckpointingInProgress()) 
                    SleeInternalContext.getCCMProxy().stopBulkCheckpointing();

                // Deactivate Message Sender/Receiver and disconnect the JGroups' channels.
                MessageReceiver.getInstance().deactivate();
                // The receiver is deactivated before the sender, and both before the channels
                // disconnect, data channel first. An exception at any step skips the remaining
                // ones.
                MessageSender.getInstance().deactivate();
                SleeInternalContext.getDataChannel().disconnect();
                SleeInternalContext.getControlChannel().disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Returns without the OUT trace.
            return;
        }
        ts.trace(0,
                 0,
                 "SleeFaultManager.java",
                 "suicide", "OUT");
    }

    /**
     * Re-announces this process with SERVICEUPGRADED, new role 2 and the current active services
     * list, whatever role the context holds. It requires stored channels but, like changeRole,
     * does not wait on initialize.
     */
    public void notifyServiceUpgrade() { 
        ts.trace(0,
                 0,
                 "SleeFaultManager.java",
                 "notifyServiceUpgrade", "IN");
        if (null != SleeInternalContext.getDataChannel() 
                && null != SleeInternalContext.getControlChannel()) {
            try {
                ControlMessage ctrlMessage = null;
                ControlContext ctxt = null;
                MessageFactory factory = MessageFactoryImpl.getInstance();
                ctrlMessage = (ControlMessage)factory.createMessage(
                                     (short) MessageTypeDefs.PEER_MSGTYP_CONTROL_MESSAGE, PeerMessage.MESSAGE_OUT);
                ctrlMessage.setControlMessageType(MessageTypeDefs.CTRL_MSGTYP_SERVICEUPGRADED);
                ctxt = new ControlContext(SleeInternalContext.getSleeContext());
                ctxt.setProcessHost(SleeInternalContext.getSignalingIPAddress());
                short port =
                    SleeInternalContext.getControlChannel().getChannelLocalPort();
                ctxt.setProcessPort(port);
                ctxt.setNewRole(2);
                ctxt.setProcessStartTime((SleeInternalContext.getSleeStartTime()));
                ctxt.setActiveServices(SleeInternalContext.getGenericDispatcher().getActiveServices());
                ctrlMessage.setControlContext(ctxt);
                //Send the ControlContext in the form of the ControlMessage
                //to all the Peers in a group.
                MessageSender.getInstance().sendMessage(ctrlMessage);
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new RuntimeException("Couldn't send SERVICE UPGRADE.");
            }
        } else {
            ts.trace(0,
                     0,
                     "SleeFaultManager.java",
                     "notifyServiceUpgrade",
                     "JGroup Channels are not created. Cannot send SERVICE UPGRADE.");
            throw new RuntimeException("JGroup Channels are not created.");
        }
        ts.trace(0,
                 0,
                 "SleeFaultManager.java",
                 "notifyServiceUpgrade", "OUT");       
    }

    // Configuration updates are not handled by the FT subsystem.
    @Override
    public void updateConfiguration(Pair [] configData,
                                        OperationType type) throws UnableToUpdateConfigException {
    }

    // Method to change state of FT subsystem
    @Override
    public void changeState(MComponentState componentState) throws UnableToChangeStateException {  
        ts.trace(0,
                 0,
                 "SleeFaultManager.java",
                 "changeState", "IN");
        // Values other than 0, 1 and 2 match no case and produce only the IN and OUT traces.
        switch ( componentState.getValue() ) {
            case 0 :
                try {
                    initialize();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Wraps both InitializationFailedException and the unchecked
                    // NumberFormatException that initialize can throw from its config parsing.
                    throw new UnableToChangeStateException(ex.getMessage());
                }
                ts.trace(1,
                         1,
                         "SleeFaultManager.java",
                         "changeState",
                         "Fault Manager is initialized and Loaded.");
            break;
            case 1 :
                // While entering the Running state, do nothing.
                ts.trace(1,
                         1,
                         "SleeFaultManager.java",
                         "changeState",
                         "Fault Manager is Running.");
                break;
            // Sets the CCM proxy's shutdown flag first, then sleeps 2000 ms before suicide sends
            // PROCESSDOWN and disconnects. An interrupted sleep is ignored, and shutdown continues
            // at once.
            case 2 :
                // Stop check pointing at this place.
                SleeInternalContext.getCCMProxy().setShutdownFlag(true);
                // Wait for 2 seconds before leaving the group.
		try {
		    Thread.sleep(2000);
		} catch (Exception ingore)  {
		}
                // Now, Wind-Up this SLEE from the SLEE Fault Managment System.
                suicide();
                ts.trace(1,
                         1,
                         "SleeFaultManager.java",
                         "changeState",
                         "Fault Manager is Stopped.");
                break;
        }
        ts.trace(0,
                 0,
                 "SleeFaultManager.java",
                 "changeState", "OUT");
    }
}

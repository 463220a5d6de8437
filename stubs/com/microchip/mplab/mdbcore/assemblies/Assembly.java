// Stand-in for the vendor library's session (the real library is not to be had): one target
// device with its memories, the configured tool and its properties, and the session's parts
// (loader, checksum, debugger and, when a card folder is set, the card) in its lookup.
package com.microchip.mplab.mdbcore.assemblies;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.checksum.Checksum;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.SDCardInterface;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public class Assembly {
    private final xPIC device;
    private final String tool;
    private final Properties toolProperties = new Properties();
    private final Map<Class<?>, PhysicalMemory> memories = new LinkedHashMap<Class<?>, PhysicalMemory>();
    private final Lookup lookup;

    public Assembly(xPIC device, String tool, Properties userProperties) {
        this.device = device;
        this.tool = tool;
        toolProperties.putAll(userProperties);
        xPIC.MemTraits traits = device.getMemTraits();
        xPIC.WordTraits code = traits.getCodeWordTraits();
        ProgramMemory program = new ProgramMemory();
        add(program, new Pair<Long, Long>(device.getCodeRange().first, device.getCodeRange().second - code.getAddrInc()), code, code);
        add(program, device.getAuxCodeRange(), code, code);
        add(new EEData(), device.getMagicEEDataRange(), traits.getEEDataWordTraits(), traits.getEEDataWordTraits());
        add(new FlashData(), device.getFlashDataRange(), traits.getFlashDataWordTraits(), traits.getFlashDataWordTraits());
        add(new BootMemory(), device.getBootConfigRange(), code, traits.getBootConfigWordTraits());
        add(new UserID(), device.getUserIDRange(), code, traits.getUserIDWordTraits());
        List<Object> parts = new ArrayList<Object>();
        parts.add(new Loader(this));
        parts.add(new Checksum(this));
        parts.add(new Debugger(tool));
        if (SDCardInterface.cardFolder() != null) {
            parts.add(new SDCardInterface());
        }
        lookup = Lookups.fixed(parts.toArray());
    }

    /**
     * Adds the range to the memory, sized by one word's traits and erased to another's init
     * value; a missing range adds nothing.
     */
    private void add(PhysicalMemory memory, Pair<Long, Long> range, xPIC.WordTraits size, xPIC.WordTraits init) {
        if (range != null) {
            memory.AddRegion(range.first, range.second, size.getAddrInc(), size.getWordSize(), init.getInitValue());
            memories.put(memory.getClass(), memory);
        }
    }

    public String GetDeviceName() {
        return device.getName();
    }

    public xPIC GetDevice() {
        return device;
    }

    public String GetToolName() {
        return tool;
    }

    public String GetToolClass() {
        return tool == null ? null : Assembly.class.getPackage().getName() + ".tools." + tool;
    }

    public Properties GetToolProperties() {
        return toolProperties;
    }

    public <T> T lookup(Class<T> type) {
        return lookup.lookup(type);
    }

    public Lookup getLookup() {
        return lookup;
    }

    public PhysicalMemory getMemory(Class<?> type) {
        return memories.get(type);
    }

    /** Keeps the memory under its own type. */
    public void setMemory(PhysicalMemory memory) {
        memories.put(memory.getClass(), memory);
    }

    public Collection<PhysicalMemory> getMemories() {
        return memories.values();
    }
}

# BriraTec media helper, run by MediaService as powershell.exe -EncodedCommand (Windows PowerShell 5.1).
# Follows the Windows system media session and writes one UTF-8 JSON line per change to stdout:
#   {"type":"state","status","title","artist","album","app","position","duration","updated","now","rate"}
#   {"type":"art","key","data"}  (data: Base64 of the thumbnail, empty when the track has none)
# It ends when the game process ends; MediaService puts that process id in place of the placeholder.

$ErrorActionPreference = 'Stop'
$parentPid = __PARENT_PID__

try {
    $parent = [System.Diagnostics.Process]::GetProcessById($parentPid)
} catch {
    exit
}

# Console encoding is left alone: the lines go straight to the stdout handle as UTF-8 without a BOM.
$out = New-Object System.IO.StreamWriter([Console]::OpenStandardOutput(), (New-Object System.Text.UTF8Encoding $false))
$out.NewLine = "`n"
$out.AutoFlush = $true

# WinRT async operations are awaited through the .NET Task bridge.
Add-Type -AssemblyName System.Runtime.WindowsRuntime
$asTask = [System.WindowsRuntimeSystemExtensions].GetMethods() | Where-Object {
    $_.Name -eq 'AsTask' -and $_.IsGenericMethod -and $_.GetParameters().Count -eq 1 -and
    $_.GetParameters()[0].ParameterType.Name -eq 'IAsyncOperation`1'
} | Select-Object -First 1

function Await($operation, [Type] $resultType) {
    $task = $asTask.MakeGenericMethod($resultType).Invoke($null, @($operation))
    $task.Wait(-1) | Out-Null
    $task.Result
}

$managerType = [Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager,Windows.Media.Control,ContentType=WindowsRuntime]
$propertiesType = [Windows.Media.Control.GlobalSystemMediaTransportControlsSessionMediaProperties,Windows.Media.Control,ContentType=WindowsRuntime]
$streamType = [Windows.Storage.Streams.IRandomAccessStreamWithContentType,Windows.Storage.Streams,ContentType=WindowsRuntime]
$manager = Await ($managerType::RequestAsync()) $managerType

function Read-Thumbnail($reference) {
    $stream = Await ($reference.OpenReadAsync()) $streamType
    $source = [System.IO.WindowsRuntimeStreamExtensions]::AsStreamForRead($stream)
    try {
        $buffer = New-Object System.IO.MemoryStream
        $source.CopyTo($buffer)
        [Convert]::ToBase64String($buffer.ToArray())
    } finally {
        $source.Dispose()
    }
}

$lastState = $null
$lastArt = $null
while (-not $parent.HasExited) {
    $lines = @()
    try {
        $session = $manager.GetCurrentSession()
        $rate = 1.0
        $thumbnail = $null
        if ($null -eq $session) {
            $state = [ordered]@{
                type = 'state'; status = 'none'; title = ''; artist = ''; album = ''; app = ''
                position = 0; duration = 0; updated = 0
            }
        } else {
            $properties = Await ($session.TryGetMediaPropertiesAsync()) $propertiesType
            $info = $session.GetPlaybackInfo()
            $timeline = $session.GetTimelineProperties()
            if ($null -ne $info.PlaybackRate) { $rate = [double] $info.PlaybackRate }
            $thumbnail = $properties.Thumbnail
            # The position was read by the player at LastUpdatedTime; MediaService adds the time
            # since then while playing.
            $state = [ordered]@{
                type     = 'state'
                status   = [string] $info.PlaybackStatus
                title    = [string] $properties.Title
                artist   = [string] $properties.Artist
                album    = [string] $properties.AlbumTitle
                app      = [string] $session.SourceAppUserModelId
                position = [long] $timeline.Position.TotalMilliseconds
                duration = [long] ($timeline.EndTime - $timeline.StartTime).TotalMilliseconds
                updated  = [long] $timeline.LastUpdatedTime.ToUnixTimeMilliseconds()
            }
        }

        # A state line goes out only when something other than the send time changed.
        $text = ($state | ConvertTo-Json -Compress) + $rate
        if ($text -ne $lastState) {
            $lastState = $text
            $state.now = [DateTimeOffset]::UtcNow.ToUnixTimeMilliseconds()
            $state.rate = $rate
            $lines += ($state | ConvertTo-Json -Compress)
        }

        # Art goes out when the track changes, or when its thumbnail appears or goes after the
        # title; the key is built as Snapshot.key() builds it.
        $key = $state.artist + '|' + $state.title + '|' + $state.album
        $artId = $key + '|' + ($null -ne $thumbnail)
        if ($artId -ne $lastArt) {
            $lastArt = $artId
            $data = ''
            if ($null -ne $thumbnail) {
                try { $data = Read-Thumbnail $thumbnail } catch { $data = '' }
            }
            $lines += ([ordered]@{ type = 'art'; key = $key; data = $data } | ConvertTo-Json -Compress)
        }
    } catch {
        # A session that vanished mid-read; the next poll reads it again.
    }
    # Outside the try: once the game stops reading, a failed write ends the helper.
    foreach ($line in $lines) { $out.WriteLine($line) }
    Start-Sleep -Milliseconds 500
}
